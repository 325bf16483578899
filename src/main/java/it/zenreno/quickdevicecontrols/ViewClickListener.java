package it.zenreno.quickdevicecontrols;

import android.view.View;

import s2.m_2;

/**
 * Kind 0 runs the message action and any other value dismisses the message, both against the same
 * target.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final m_2 target;
    public final int kind;

    public ViewClickListener(m_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: Utils.onMessageActionClick(target, v); break;
            default: Utils.onMessageDismissClick(target, v); break;
        }
    }
}
