// Stand-in for the ConvenientBanner library (not served by any registry here): makes page holders.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
