/*
 * Binds the sixteen views of OriginalActivity's layout to its fields by resource id, and can clear
 * them again. inject casts each found view to its field's type: the call banner, the four group
 * name and number views, the two logo images and the three carousels. reset nulls the same sixteen
 * fields.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;

import net.fennotia.www.hcb_queuing_machine.R;

public class OriginalActivity$$ViewInjector {
  /**
   * findRequiredView looks each id up in source and fails with the quoted field name in its
   * message when the id is absent, so the layout must contain all sixteen ids.
   */
  public static void inject(ButterKnife.Finder finder, final OriginalActivity target, Object source) {
    target.currentNumber = (TextView) finder.findRequiredView(source, R.id.currentNumber, "field 'currentNumber'");
    target.showText = (TextView) finder.findRequiredView(source, R.id.showText, "field 'showText'");
    target.showLinearlayout = (LinearLayout) finder.findRequiredView(source, R.id.showLinearlayout, "field 'showLinearlayout'");
    target.calledNumber = (TextView) finder.findRequiredView(source, R.id.called_number, "field 'calledNumber'");
    target.calledNumber1 = (TextView) finder.findRequiredView(source, R.id.called_number1, "field 'calledNumber1'");
    target.calledNumber2 = (TextView) finder.findRequiredView(source, R.id.called_number2, "field 'calledNumber2'");
    target.calledNumber3 = (TextView) finder.findRequiredView(source, R.id.called_number3, "field 'calledNumber3'");
    target.calledTab = (TextView) finder.findRequiredView(source, R.id.called_tab, "field 'calledTab'");
    target.calledTab1 = (TextView) finder.findRequiredView(source, R.id.called_tab1, "field 'calledTab1'");
    target.calledTab2 = (TextView) finder.findRequiredView(source, R.id.called_tab2, "field 'calledTab2'");
    target.calledTab3 = (TextView) finder.findRequiredView(source, R.id.called_tab3, "field 'calledTab3'");
    target.company = (ImageView) finder.findRequiredView(source, R.id.company, "field 'company'");
    target.Customlogo = (ImageView) finder.findRequiredView(source, R.id.Customlogo, "field 'Customlogo'");
    target.looppic1 = (ConvenientBanner) finder.findRequiredView(source, R.id.looppic1, "field 'looppic1'");
    target.looppic2 = (ConvenientBanner) finder.findRequiredView(source, R.id.looppic2, "field 'looppic2'");
    target.looppic3 = (ConvenientBanner) finder.findRequiredView(source, R.id.looppic3, "field 'looppic3'");
  }

  /**
   * Nulls every field that inject sets, so the activity no longer refers to its views; those
   * fields must be injected again before any use.
   */
  public static void reset(OriginalActivity target) {
    target.currentNumber = null;
    target.showText = null;
    target.showLinearlayout = null;
    target.calledNumber = null;
    target.calledNumber1 = null;
    target.calledNumber2 = null;
    target.calledNumber3 = null;
    target.calledTab = null;
    target.calledTab1 = null;
    target.calledTab2 = null;
    target.calledTab3 = null;
    target.company = null;
    target.Customlogo = null;
    target.looppic1 = null;
    target.looppic2 = null;
    target.looppic3 = null;
  }
}
