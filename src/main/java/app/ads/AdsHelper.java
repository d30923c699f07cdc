/*
 * Fills a promotion banner or a sponsored-ad dialog from JSON. showPromotion shows the banner
 * already in MainActivity's layout. showSponsoredAd inflates its own layout into an AlertDialog.
 * Both load an image through the Glide manager cast to AppRequestManager, with a spinning
 * CircularProgressDrawable placeholder and an error drawable. On a positive tap each can open a
 * URL with an ACTION_VIEW intent and pass a sid to DialogHelper.intPreference, under
 * "promotion_sid" or "sponsored_sid".
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;

import org.json.JSONObject;

public class AdsHelper {

    public static void showPromotion(final MainActivity activity, JSONObject json, final int sid) {
        View promoView = activity.findViewById(R.id.app_promotion);
        promoView.setVisibility(View.VISIBLE);
        ImageView icon = promoView.findViewById(R.id.app_promotion_icon);
        TextView title = promoView.findViewById(R.id.app_promotion_title);
        TextView detail = promoView.findViewById(R.id.app_promotion_desc);
        final String url = json.optString("app_url", null);
        // optString without a default gives "" for a missing key, so a missing title blanks the
        // view rather than keeping the layout's text.
        title.setText(json.optString("app_title"));
        // When "app_desc_html" is present it replaces the plain "app_desc". With neither key, text
        // stays null and the description view is emptied.
        CharSequence text = json.optString("app_desc", null);
        String html = json.optString("app_desc_html", null);
        if (html != null) {
            // The flag-taking overload exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
            }
            else {
                text = Html.fromHtml(html);
            }
        }
        detail.setText(text);
        String imageUrl = json.optString("app_icon");
        // The sponsored-ad image uses the same pixel size, read from the same dimension resource.
        int w = activity.getResources().getDimensionPixelSize(R.dimen.sponsored_ads_img);
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(activity);
        progressDrawable.setStrokeWidth(5.0F);
        progressDrawable.setCenterRadius(30.0F);
        // The placeholder animation is started here so it spins while Glide fetches the icon.
        progressDrawable.start();
        // The cast only works if Glide.with returns the app's AppRequestManager type.
        final AppRequestManager manager = (AppRequestManager) Glide.with(activity);
        AppRequestBuilder builder = manager.asDrawable().clone().withCenterCrop().withSquareSize(w);
        builder.loadString(imageUrl)
                .placeholder(progressDrawable)
                .error(R.drawable.ic_action_error)
                .into(icon);
        // Without an "app_url" the banner gets no tap action.
        if (url != null) {
            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    // The sid comes from the caller, not the JSON. It is recorded only after the
                    // browser intent has been started.
                    DialogHelper.intPreference(activity, "promotion_sid", sid);
                    // The banner is hidden after the tap, so it cannot be tapped a second time.
                    promoView.setVisibility(View.GONE);
                }
            });
        }
    }

    public static void showSponsoredAd(final Context context, final JSONObject json) {
        // Inflated with no parent because the view becomes the dialog's content through setView.
        View content = LayoutInflater.from(context).inflate(R.layout.sponsored_ads, null);
        TextView title_txt = content.findViewById(R.id.sponsored_ads_title_txt);
        TextView content_txt = content.findViewById(R.id.sponsored_ads_content);
        ImageView image = content.findViewById(R.id.sponsored_ads_img);
        TextView title = content.findViewById(R.id.sponsored_ads_title);
        TextView desc = content.findViewById(R.id.sponsored_ads_desc);
        Button ok_btn = content.findViewById(R.id.sponsored_ads_btn_ok);
        Button cancel_btn = content.findViewById(R.id.sponsored_ads_btn_cancel);
        String str = json.optString("title_txt", null);
        // Each optional key overwrites the layout's text only when present, so missing keys keep
        // the layout's text.
        if (str != null) {
            title_txt.setText(str);
        }
        str = json.optString("content", null);
        if (str != null) {
            content_txt.setText(str);
        }
        String imageUrl = json.optString("img", null);
        // Without "img" no load is started and the image view keeps its layout content.
        if (imageUrl != null) {
            int w = context.getResources().getDimensionPixelSize(R.dimen.sponsored_ads_img);
            CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setStrokeWidth(5.0F);
            progressDrawable.setCenterRadius(30.0F);
            progressDrawable.start();
            AppRequestManager manager = (AppRequestManager) Glide.with(context);
            AppRequestBuilder builder = manager.asDrawable().clone().withCenterCrop().withSquareSize(w);
            ((AppRequestBuilder) builder.load(imageUrl))
                    .placeholder(progressDrawable)
                    .error(R.drawable.ic_action_error)
                    .into(image);
        }
        str = json.optString("title", null);
        if (str != null) {
            title.setText(str);
        }
        str = json.optString("desc", null);
        if (str != null) {
            desc.setText(str);
        }
        str = json.optString("ok", null);
        if (str != null) {
            ok_btn.setText(str);
        }
        final String ok_url = json.optString("ok_url", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        // Back and outside touches do not close the dialog, so only the two buttons below dismiss
        // it.
        builder.setCancelable(false);
        // The dialog is created before the listeners are attached so each listener can capture it
        // and dismiss it.
        final AlertDialog dialog = builder.create();
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ok_url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ok_url));
                    context.startActivity(intent);
                }
                // -1 is both the default for a missing "sid" and the value that skips recording. A
                // real sid of -1 is therefore never stored.
                int sid = json.optInt("sid", -1);
                if (sid != -1) {
                    DialogHelper.intPreference(context, "sponsored_sid", sid);
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog. It records no sid and opens no URL.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
