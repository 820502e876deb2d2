// Stand-in for the ConvenientBanner fork's OnBannerClickListener: told the position of a tapped
// banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnBannerClickListener {

    void onBannerClick(int position);
}
