/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.ixrebex.xvideoplayer.safebox;

public interface ItemClickListener {
    void onItemClick(int position);
}
