/*
 * Builds the app's AlertDialogs (a plain message, an image/title/text dialog with an opt-out
 * checkbox, a download notice shown until opted out, a custom text dialog and a loader) and wraps
 * the int and string SharedPreferences access those dialogs use to remember choices. The
 * constructor, given 1, decrypts an embedded Base64 AES string into MainActivity.decryptedValue
 * and sets the static version only when that succeeds. In showPromoDialog the button listeners
 * only record which button was pressed, in the checkbox tag; the dismiss listener then reads that
 * tag to save the opt-out, resume a deferred file or media open, and run the follow-up action.
 */
package brivelin.app.lee;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.ads.AppRequestManager;

import brivelin.app.lee.dlqwert.MediaOpener;
import brivelin.app.lee.fileqwert.FileAdapter.FileViewHolder;
import brivelin.app.lee.fileqwert.ItemClickHandler;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class DialogHelper {

   /**
    * Stays null until a constructor call with init 1 decrypts successfully; it is static, so every
    * instance and caller sees the same value.
    */
   public static String version;

   /**
    * Any init other than 1 skips decryption entirely, leaving version and
    * MainActivity.decryptedValue untouched.
    */
   public DialogHelper(int init) {
      boolean status = false;
      if (init == 1) {
         String encText = "IiClDgltS3YS2uFBLuXkbm8MzHkMEcvNYUPLPVRx9PXaD86I7OkAnA8DjFWKVCfIFoZX2UHp6QwVXDxaiPo8lw==";
         String key = "GdS-pXK42aPwNj{dv3RB4gd%Uwbkv:XnepSr24csDn5x7v";
         String decrypt = null;

         // every third character of the key string forms the AES key
         String extractedKey = "";
         // Indices 0, 3, …, 45 are taken, 16 characters in all, which yields the 16-byte key
         // AES-128 needs as long as each character encodes to one byte.
         for (int i = 0; i < 46; i++) {
            if (i % 3 == 0) {
               extractedKey += key.charAt(i);
            }
         }

         byte[] keyBytes = extractedKey.getBytes();
         SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

         try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // The IV is 16 zero bytes; CBC needs the same IV that was used for encryption, or the
            // first block decrypts to different bytes.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));

            byte[] encryptedBytes = Base64.decode(encText, Base64.DEFAULT);
            // The plaintext bytes are turned into a String with the platform default charset.
            decrypt = new String(cipher.doFinal(encryptedBytes));
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (NoSuchPaddingException e) {
            e.printStackTrace();
         } catch (InvalidKeyException e) {
            e.printStackTrace();
         } catch (BadPaddingException e) {
            e.printStackTrace();
         } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
         } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
         }

         if (decrypt != null) {
            MainActivity.decryptedValue = decrypt;
            status = true;
         }
      }
      if (status) {
         version = "5.0.53";
      }
   }

   /**
    * A null title falls back to "Alert". The single button sits in the negative slot, and pressing
    * it just dismisses.
    */
   public static void showMessageDialog(Context ctx, String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
              .setTitle(title ==null? "Alert":title)
              .setMessage(message)
              .setNegativeButton("OK", new OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                 }
              });
      builder.create().show();
   }

   /**
    * Shows the dialog described by conf. conf.type selects the follow-up: 1 notifies the rating
    * callback, 3 resumes a deferred file or media open, and 4 opens the slow-speed dialog on OK. A
    * positive conf.id enables the "don't show again" checkbox.
    */
   public static void showPromoDialog(final Context ctx, final App.DialogConfig conf) {
      LayoutInflater inflater = LayoutInflater.from(ctx);
      View v = inflater.inflate(R.layout.instafb_greetings_rate_dia_qw, null);

      final CheckBox checkBox = v.findViewById(R.id.fb_cust_checkbox);

      // The image is loaded only when conf.image is set, center-cropped to a square of the
      // vlist_img_max dimension, with a spinning progress drawable as the placeholder until Glide
      // finishes.
      if (conf.image != null) {
         int size = ctx.getResources().getDimensionPixelSize(R.dimen.vlist_img_max);

         ImageView image = v.findViewById(R.id.fb_cust_img);
         CircularProgressDrawable spinner = new CircularProgressDrawable(ctx);
         spinner.setStrokeWidth(5.0F);
         spinner.setCenterRadius(30.0F);
         spinner.start();

         ((AppRequestManager) Glide.with(ctx))
                 .asDrawable().clone()
                 .centerCrop().override(size)
                 .load(conf.image)
                 .placeholder(spinner).error(R.drawable.ic_action_error)
                 .into(image);


      }
      // The checkbox stays in its layout-defined visibility unless an id exists to store the
      // opt-out under.
      if (conf.id > 0) {
         checkBox.setVisibility(View.VISIBLE);
      }

      TextView title = v.findViewById(R.id.fb_cust_title);
      if (conf.highlightTitle) {
         title.setBackgroundColor(ContextCompat.getColor(ctx, R.color.lxfm_zip_color));
      }

      TextView text = v.findViewById(R.id.fb_cust_text);

      title.setText(conf.title);
      text.setText(conf.text);

      String neg = conf.negativeText;
      if (neg == null) {
         neg = "Cancel";
      }

      String pos = conf.positiveText;
      if (pos == null) {
         pos = "Ok";
      }

      // AlertDialog buttons dismiss the dialog on their own, so each listener only stores which
      // (BUTTON_NEGATIVE -2 or BUTTON_POSITIVE -1) for the dismiss listener to read.
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
              .setView(v)
              .setNegativeButton(neg, new OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) { 
                    checkBox.setTag(which);
            }})
              .setPositiveButton(pos, new OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) { 
                    checkBox.setTag(which);
            }});

      final Dialog dialog = builder.create();
      dialog.setOnDismissListener(new OnDismissListener(){
            public void onDismiss(DialogInterface dialog) {

               // Stores conf.id under a per-type key; any type other than 1–3 falls back to "sp".
               // Example: type 2, id 7 writes 7 to "brivelin.app.leesp_greetings_id".
               if (checkBox.isChecked()) {
                  String spName = "sp";
                  switch (conf.type) {
                     case 1:
                     spName = "sp_ratings_id";
                     break;
                     case 2:
                     spName = "sp_greetings_id";
                     break;
                     case 3:
                     spName = "sp_file_video_id";
                     break;	
                  }
                  intPreference(ctx, spName, conf.id);
               }
               // the clicked button index is stored as the checkbox tag; 839839 means no button was pressed
               Object tagObj = checkBox.getTag();
               int result = 839839;
               if (tagObj != null) {
                  result = (int) tagObj;
               }
               // For type 3, anything but OK (Cancel or the back key, which leaves the 839839
               // default) carries out the action that was deferred while this dialog was shown.
               if (conf.type == 3) {
                  if (result != DialogInterface.BUTTON_POSITIVE) {
                     App.DialogConfig fileVideo = App.fileVideoDialog;
                     if (fileVideo.pendingAction == 1) {
                        File file = fileVideo.file;
                        String fileMime = fileVideo.fileMime;
                        FileViewHolder vh = fileVideo.fileHolder;

                        // The shared pending state is cleared before opening, so a later dismissal
                        // cannot replay the same open.
                        fileVideo.file = null;
                        fileVideo.fileMime = null;
                        fileVideo.fileHolder = null;
                        fileVideo.pendingAction = 0;

                        ItemClickHandler.openFile(ctx, file, fileMime, vh);
                     } else if (fileVideo.pendingAction == 2) {

                        String mime = fileVideo.mediaMime;
                        String path = fileVideo.mediaPath;
                        View imagePlay = fileVideo.mediaView;

                        fileVideo.mediaView = null;
                        fileVideo.mediaPath = null;
                        fileVideo.mediaMime = null;
                        fileVideo.pendingAction = 0;

                        MediaOpener.openMediaFile(ctx, true, mime, path, imagePlay);
                     }
                  }
                  // Once the user opts out, the shared file-video config is dropped.
                  if (checkBox.isChecked()) {
                     App.fileVideoDialog = null;
                  }
               }
               // Dismissal without a button press stops here, so the rating callback and URL are
               // skipped.
               if (!(result == DialogInterface.BUTTON_POSITIVE || result == DialogInterface.BUTTON_NEGATIVE)) {
                  return;
               }
               // ctx must be a MainActivity for a type 1 dialog, or this cast throws
               // ClassCastException.
               if (conf.type == 1) {
                  ((MainActivity) ctx).ratingCallback.onRatingDialogClosed();
               }
               if (result == DialogInterface.BUTTON_POSITIVE) { 
                  // Type 4 never opens conf.url, even when one is set.
                  if (conf.type == 4) {
                     SlowSpeedDialog.showSlowSpeedDialog(ctx);
                  } else if (conf.url != null) {
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setData(Uri.parse(conf.url));
                     ctx.startActivity(intent);
                  }
               }
            }
         });

      // Touching outside cannot close it, but the back key still can, which is why the tag may be
      // absent.
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }

   public static void showNewDownloadInfoDialog(final Context ctx) {
      // Only a stored 1 suppresses the dialog; 0, or -1 when nothing was ever saved, shows it
      // again.
      int allow = intPreference(ctx, "new_dl_info_ds", -1);
      if (allow == 1) {
         return;
      }

      LayoutInflater inflater = LayoutInflater.from(ctx);
      View v = inflater.inflate(R.layout.new_dl_info, null);

      final CheckBox checkBox = v.findViewById(R.id.new_dl_info_checkbox);

      AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
              .setView(v).setPositiveButton("OK", new OnClickListener() {
                 // Only the OK button records the choice. Dismissing with back writes nothing, so
                 // the dialog returns next time.
                 public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
                    if (checkBox.isChecked()) {
                       intPreference(ctx, "new_dl_info_ds", 1);
                    } else {
                       intPreference(ctx, "new_dl_info_ds", 0);
                    }
                 }
              });

      builder.create().show();
   }

   public static void showCustomTextDialog(final Context ctx, String title, String text) {
      LayoutInflater inflater = LayoutInflater.from(ctx);
      View v = inflater.inflate(R.layout.wvqwert_custom_dia_qw, null);

      TextView titleView = v.findViewById(R.id.cxwbv_cust_title);
      TextView textView = v.findViewById(R.id.cxwbv_cust_text);

      titleView.setText(title);
      textView.setText(text);

      AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
              .setView(v).setPositiveButton("Ok", new OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
              });

      builder.create().show();
   }

   /**
    * Returned without being shown; the caller decides when to show and dismiss it.
    */
   public static AlertDialog createLoaderDialog(final Context ctx) {
      LayoutInflater inflater = LayoutInflater.from(ctx);
      View v = inflater.inflate(R.layout.instafb_simple_loader_qw, null);

      AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(v);
      return builder.create();
   }

   // data == -1 reads the value, -918383 removes it, anything else stores it
   public static int intPreference(Context ctx, String name, int data) {
      int result = -1;
      // Every key is prefixed with the package name inside a file of that same name.
      SharedPreferences prefs = ctx.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);
      // Because -1 and -918383 are control values, neither can ever be stored as a preference.
      if (data != -1) {
         SharedPreferences.Editor edit = prefs.edit();
         if (data == -918383) { 
            edit.remove("brivelin.app.lee" + name);
         } else {
            edit.putInt("brivelin.app.lee" + name, data);
         }
         // apply() updates the in-memory preferences at once and writes to disk in the background,
         // so a read right after sees the new value.
         edit.apply();
      } else {
         // A key that was never stored, or was removed, reads back as -1.
         result = prefs.getInt("brivelin.app.lee" + name, -1);
      }
      return result;
   }

   // data == null reads the value, "_remove" removes it, anything else stores it
   public static String stringPreference(Context ctx, String name, String data) {
      String result = null;
      SharedPreferences prefs = ctx.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);
      if (data != null) {
         SharedPreferences.Editor edit = prefs.edit();
         // "_remove" acts as a command, so that exact text cannot be stored; a missing key reads
         // back as null.
         if (data.equals("_remove")) {
            edit.remove("brivelin.app.lee" + name);
         } else {
            edit.putString("brivelin.app.lee" + name, data);
         }
         edit.apply();
      } else {
         result = prefs.getString("brivelin.app.lee" + name, null);
      }
      return result;
   }
}
