// Stand-in for ConvenientBanner's CBViewHolderCreator: creates the Holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {

    VH createHolder();
}
