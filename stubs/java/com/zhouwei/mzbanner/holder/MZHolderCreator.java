// Stand-in for MZBannerView's MZHolderCreator: creates the MZViewHolder for each banner page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
