// Stand-in for ConvenientBanner's CBViewHolderCreator (not served by any registry): makes one
// holder for each page of the banner.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
