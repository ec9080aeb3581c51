// Stand-in for the SearchView library's SearchView (no registry here serves it): a query box with a
// voice button and a list of suggestions that shows while the box is open.
package com.lapism.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {
    public static final int SPEECH_REQUEST_CODE = 4000;

    private final EditText editText;
    private final ImageButton voiceButton;
    private final RecyclerView suggestionList;
    private final DividerItemDecoration divider;
    private SearchAdapter adapter;
    private OnQueryTextListener queryTextListener;
    private OnOpenCloseListener openCloseListener;
    private Activity voiceActivity;
    private String voiceText;
    private int version;
    private int versionMargins;
    private int animationDuration = 300;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        voiceButton = new ImageButton(context);
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setVisibility(GONE);
        bar.addView(voiceButton);
        addView(bar);
        suggestionList = new RecyclerView(context);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));
        suggestionList.setVisibility(GONE);
        divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        suggestionList.addItemDecoration(divider);
        addView(suggestionList);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH && queryTextListener != null
                        && queryTextListener.onQueryTextSubmit(editText.getText().toString());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
                if (adapter != null) {
                    adapter.filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open(true);
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voiceText);
                voiceActivity.startActivityForResult(intent, SPEECH_REQUEST_CODE);
            }
        });
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setQuery(CharSequence query) {
        setText(query);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setTextSize(float size) {
        editText.setTextSize(size);
    }

    public void setDivider(boolean divider) {
        suggestionList.removeItemDecoration(this.divider);
        if (divider) {
            suggestionList.addItemDecoration(this.divider);
        }
    }

    /**
     * The version and its margins are stored but never read in this stub, so the bar looks the
     * same for every value, while in the library they switch between a toolbar look and a
     * menu-item look.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionMargins(int versionMargins) {
        this.versionMargins = versionMargins;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setVoice(boolean voice, Activity activity) {
        voiceActivity = activity;
        voiceButton.setVisibility(voice ? VISIBLE : GONE);
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        openCloseListener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        suggestionList.setAdapter(adapter);
    }

    public void open(boolean animate) {
        if (adapter != null) {
            adapter.filter(editText.getText());
        }
        suggestionList.animate().cancel();
        suggestionList.setVisibility(VISIBLE);
        suggestionList.setAlpha(animate ? 0 : 1);
        suggestionList.animate().alpha(1).setDuration(animate ? animationDuration : 0);
        editText.requestFocus();
        if (openCloseListener != null) {
            openCloseListener.onOpen();
        }
    }

    public void close(boolean animate) {
        suggestionList.animate().alpha(0).setDuration(animate ? animationDuration : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                suggestionList.setVisibility(GONE);
            }
        });
        if (openCloseListener != null) {
            openCloseListener.onClose();
        }
    }
}
