/*
 * Shows two progress bars, the primary bar's progress and the secondary bar's secondary progress,
 * each with a "progress/max" count and a bold whole-number percent, plus three header texts.
 * Setters called before onCreateView store their values in pending fields. onCreateView then finds
 * the views and applies the pending values in a fixed order. Each change calls refresh, which
 * posts a message to a Handler created in onCreateView; that handler rereads both bars and
 * rewrites all four text views at once.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevex.base.ui.CursorListFragment;

import java.text.NumberFormat;

/**
 * Shows a primary and a secondary progress bar with counts and percentages.
 * Values given before the view exists are kept and applied when it is created.
 */
public final class ProgressFragment extends CursorListFragment {
    /**
     * Null until onCreateView; the setters use this null check to decide whether to apply a value
     * now or store it.
     */
    private ProgressBar progressBar;
    private ProgressBar secondaryProgressBar;

    private View rootView;
    private TextView headerView;
    /**
     * Pending numbers are applied only when greater than zero, so a pending 0 or a negative value
     * is dropped.
     */
    private int pendingMax, pendingProgress, pendingSecondaryProgress;
    private int pendingIncrement, pendingSecondaryIncrement;
    private Drawable pendingProgressDrawable;
    private Drawable pendingIndeterminateDrawable;

    private String progressFormat;
    private NumberFormat percentFormat;
    private TextView progressNumberView;
    private TextView progressPercentView;

    private TextView secondaryProgressNumberView;
    private TextView secondaryProgressPercentView;

    private TextView primaryHeaderView;
    private CharSequence pendingPrimaryHeader;

    private TextView secondaryHeaderView;
    private CharSequence pendingSecondaryHeader;


    private boolean started;
    private boolean pendingIndeterminate;
    private Handler handler;
    private CharSequence pendingHeader;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_progress, null);
        // Handler() binds to the looper of the thread that creates it, here the one running
        // onCreateView, so all text updates run on that thread.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                String format = progressFormat;
                progressNumberView.setText(String.format(format, progress, max));
                // Example: progress 50 with max 200 gives 0.25, shown as "50/200" and a bold
                // "25%", since the percent format keeps no fraction digits.
                double percent = (double) progress / (double) max;
                SpannableString tmp = new SpannableString(percentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressPercentView.setText(tmp);


                // The secondary row reads the secondary bar's secondary progress against that
                // bar's own max, and uses the same "%d/%d" format.
                int secondaryProgress = secondaryProgressBar.getSecondaryProgress();
                int secondaryMax = secondaryProgressBar.getMax();
                secondaryProgressNumberView.setText(String.format(format, secondaryProgress, secondaryMax));
                double secondaryPercent = (double) secondaryProgress / (double) secondaryMax;
                SpannableString secondaryTmp = new SpannableString(percentFormat.format(secondaryPercent));
                secondaryTmp.setSpan(new StyleSpan(Typeface.BOLD), 0, secondaryTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondaryProgressPercentView.setText(secondaryTmp);
            }
        };
        progressBar = (ProgressBar) rootView.findViewById(R.id.primaryProgressBar);
        secondaryProgressBar = (ProgressBar) rootView.findViewById(R.id.secondaryProgressBar);

        progressNumberView = (TextView) rootView.findViewById(R.id.progress_number);
        progressFormat = "%d/%d";
        progressPercentView = (TextView) rootView.findViewById(R.id.progress_percent);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);

        primaryHeaderView = (TextView) rootView.findViewById(R.id.primaryProgressHeader);
        secondaryHeaderView = (TextView) rootView.findViewById(R.id.secondaryProgressHeader);

        secondaryProgressNumberView = (TextView) rootView.findViewById(R.id.secondary_progress_number);
        secondaryProgressPercentView = (TextView) rootView.findViewById(R.id.secondary_progress_percent);

        headerView = (TextView) rootView.findViewById(R.id.header);

        //Set any pending properties!!!
        if (pendingMax > 0) {
            int max = pendingMax;
            if (progressBar != null) {
                progressBar.setMax(max);
                refresh();
            } else {
                pendingMax = max;
            }
        }

        if (pendingProgress > 0)
            progressBar.setProgress(pendingProgress);

        if (pendingSecondaryProgress > 0)
            setSecondaryProgress(pendingSecondaryProgress);

        // Increments are applied after the absolute progress values and add to them.
        if (pendingIncrement > 0) {
            int increment = pendingIncrement;
            if (progressBar != null) {
                progressBar.incrementProgressBy(increment);
                refresh();
            } else {
                pendingIncrement += pendingIncrement;
            }
        }

        if (pendingSecondaryIncrement > 0) {
            int increment = pendingSecondaryIncrement;
            if (secondaryProgressBar != null) {
                secondaryProgressBar.incrementSecondaryProgressBy(increment);
                refresh();
            } else {
                pendingSecondaryIncrement += pendingSecondaryIncrement;
            }
        }

        if (pendingProgressDrawable != null) {
            Drawable d = pendingProgressDrawable;
            if (progressBar != null) {
                progressBar.setProgressDrawable(d);
            } else {
                pendingProgressDrawable = d;
            }
        }

        if (pendingIndeterminateDrawable != null) {
            Drawable d = pendingIndeterminateDrawable;
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(d);
            } else {
                pendingIndeterminateDrawable = d;
            }
        }

        if (pendingHeader != null) {
            setHeader(pendingHeader);
        }

        if (pendingPrimaryHeader != null) {
            setPrimaryHeader(pendingPrimaryHeader);
        }

        if (pendingSecondaryHeader != null) {
            setSecondaryHeader(pendingSecondaryHeader);
        }


        // The indeterminate flag is applied whatever its value, so a fragment never told otherwise
        // ends up with false.
        boolean indeterminate = pendingIndeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            pendingIndeterminate = indeterminate;
        }
        // A final refresh brings the text views in line with the bars, even when no pending value
        // was set.
        refresh();

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set from onStart to onStop; setProgress, like the other setters, waits only for the view.
        started = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Before the view exists, only the last value is kept; after that, the bar updates and refresh
     * queues a text rewrite.
     */
    public final void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            refresh();
        } else {
            pendingProgress = value;
        }
    }

    /**
     * Like setProgress, this is gated on the view existing.
     */
    public final void setSecondaryProgress(int value) {
        if (secondaryProgressBar != null) {
            secondaryProgressBar.setSecondaryProgress(value);
            refresh();
        } else {
            pendingSecondaryProgress = value;
        }
    }

    public final void setHeader(CharSequence header) {
        if (headerView != null) {
            headerView.setText(header);
        } else {
            pendingHeader = header;
        }
    }

    public final void setPrimaryHeader(CharSequence header) {
        // Gated on progressBar rather than primaryHeaderView; both are looked up together in
        // onCreateView.
        if (progressBar != null) {
            primaryHeaderView.setText(header);
        } else {
            pendingPrimaryHeader = header;
        }
    }

    public final void setSecondaryHeader(CharSequence header) {
        if (secondaryHeaderView != null) {
            secondaryHeaderView.setText(header);
        } else {
            pendingSecondaryHeader = header;
        }
    }

    /**
     * Posts message 0; the handler ignores the message content and recomputes everything from the
     * bars. Callers reach this only once the bars exist, which is after the handler has been
     * created.
     */
    private void refresh() {
        handler.sendEmptyMessage(0);
    }

}
