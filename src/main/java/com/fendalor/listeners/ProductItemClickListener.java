/*
 * Callback that receives a clicked view along with its position.
 */
package com.fendalor.listeners;

import android.view.View;

public interface ProductItemClickListener {
    void onClick(View view, int position);
}
