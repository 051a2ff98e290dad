/*
 * Connects Main601Activity's view fields to the widgets of its inflated layout through
 * ButterKnife's Finder. inject looks up each view by resource id in the given source and stores it
 * in the matching package-private field of the target, so those fields must keep their names and
 * types. reset clears the same set of fields so the activity no longer holds the views. Both
 * methods cover the same twenty-one fields and must be edited together whenever a field is added
 * or removed.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;

import net.fennotia.www.hcb_queuing_machine.R;

public class Main601Activity$$ViewInjector {
    /**
     * Every lookup is required. If the layout lacks one of these ids, the finder fails with a
     * message naming the field from the last argument, so renaming an id in the layout breaks the
     * activity at start. Each cast assumes the id belongs to a widget of the listed type.
     */
    public static void inject(ButterKnife.Finder finder, final Main601Activity target, Object source) {
        target.currentNumber = (TextView) finder.findRequiredView(source, R.id.currentNumber, "field 'currentNumber'");
        target.showText = (TextView) finder.findRequiredView(source, R.id.showText, "field 'showText'");
        target.showLinearlayout = (LinearLayout) finder.findRequiredView(source, R.id.showLinearlayout, "field 'showLinearlayout'");
        target.calledNumber = (TextView) finder.findRequiredView(source, R.id.called_number, "field 'calledNumber'");
        target.calledNumber2 = (TextView) finder.findRequiredView(source, R.id.called_number2, "field 'calledNumber2'");
        target.calledNumber3 = (TextView) finder.findRequiredView(source, R.id.called_number3, "field 'calledNumber3'");
        target.calledNumber4 = (TextView) finder.findRequiredView(source, R.id.called_number4, "field 'calledNumber4'");
        target.calledNumber5 = (TextView) finder.findRequiredView(source, R.id.called_number5, "field 'calledNumber5'");
        target.calledNumber6 = (TextView) finder.findRequiredView(source, R.id.called_number6, "field 'calledNumber6'");
        target.calledNumber7 = (TextView) finder.findRequiredView(source, R.id.called_number7, "field 'calledNumber7'");
        target.calledTab = (TextView) finder.findRequiredView(source, R.id.called_tab, "field 'calledTab'");
        target.calledTab2 = (TextView) finder.findRequiredView(source, R.id.called_tab2, "field 'calledTab2'");
        target.calledTab3 = (TextView) finder.findRequiredView(source, R.id.called_tab3, "field 'calledTab3'");
        target.calledTab4 = (TextView) finder.findRequiredView(source, R.id.called_tab4, "field 'calledTab4'");
        target.calledTab5 = (TextView) finder.findRequiredView(source, R.id.called_tab5, "field 'calledTab5'");
        target.calledTab6 = (TextView) finder.findRequiredView(source, R.id.called_tab6, "field 'calledTab6'");
        target.calledTab7 = (TextView) finder.findRequiredView(source, R.id.called_tab7, "field 'calledTab7'");
        // Both banner fields must hold ConvenientBanner widgets, because the activity calls banner
        // methods such as setPages and startTurning on them.
        target.looppic1 = (ConvenientBanner) finder.findRequiredView(source, R.id.looppic1, "field 'looppic1'");
        target.looppic2 = (ConvenientBanner) finder.findRequiredView(source, R.id.looppic2, "field 'looppic2'");
        target.shopName = (TextView) finder.findRequiredView(source, R.id.shop_name, "field 'shopName'");
        target.customPhone = (TextView) finder.findRequiredView(source, R.id.custom_phone, "field 'customPhone'");
    }

    /**
     * Sets every injected field back to null. Only the activity's references are dropped; the
     * views themselves are not touched.
     */
    public static void reset(Main601Activity target) {
        target.currentNumber = null;
        target.showText = null;
        target.showLinearlayout = null;
        target.calledNumber = null;
        target.calledNumber2 = null;
        target.calledNumber3 = null;
        target.calledNumber4 = null;
        target.calledNumber5 = null;
        target.calledNumber6 = null;
        target.calledNumber7 = null;
        target.calledTab = null;
        target.calledTab2 = null;
        target.calledTab3 = null;
        target.calledTab4 = null;
        target.calledTab5 = null;
        target.calledTab6 = null;
        target.calledTab7 = null;
        target.looppic1 = null;
        target.looppic2 = null;
        target.shopName = null;
        target.customPhone = null;
    }
}
