// Stand-in for the RecyclerView animators library's SlideInUpAnimator (no registry here serves
// it): added rows slide up into place; other changes animate as in DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Removed rows keep DefaultItemAnimator's fade in this stub, while the library slides removed rows
 * down and also fades added rows in.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setTranslationY(view.getHeight());
        dispatchAddStarting(holder);
        view.animate().translationY(0).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setTranslationY(0);
                dispatchAddFinished(holder);
            }
        }).start();
        return false;
    }
}
