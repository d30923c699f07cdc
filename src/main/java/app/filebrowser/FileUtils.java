package app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;


import java.util.regex.Pattern;

public class FileUtils
{

  // a value of -1 reads the stored value, any other value is stored
  public static int intPref(Context con, String key, int i)
  {
    SharedPreferences.Editor edit;
    // Stored keys are the prefix joined directly to the key, with no separator.
    SharedPreferences prefs = con.getSharedPreferences("com.example.files", Context.MODE_PRIVATE);
    // -1 cannot be stored, because it is the read signal and also the default returned when a key
    // is missing.
    if (i != -1)
    {
      edit = prefs.edit();
      edit.putInt("com.example.files" + key, i);
      edit.apply();
      // On a write, -1 is returned, not the stored value.
      return -1;
    }
    return prefs.getInt("com.example.files" + key, -1);
  }

  // null reads the stored value, "_remove" deletes it, any other value is stored
  public static String stringPref(Context con, String key, String value)
  {
    SharedPreferences.Editor edit;
    SharedPreferences prefs = con.getSharedPreferences("com.example.files", Context.MODE_PRIVATE);
    String result = null;
    if (value != null)
    {
      edit = prefs.edit();
      // The exact string "_remove" cannot be stored as a value.
      if (value.equals("_remove"))
        edit.remove("com.example.files" + key);
      else
        edit.putString("com.example.files" + key, value);
      edit.apply();
    }
    else
      result = prefs.getString("com.example.files" + key, null);
    return result;
  }

  public static int dpToPx(int dp)
  {
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    // Truncates toward zero; for example 3 dp at density 1.5 gives 4 px, not 5.
    int px = (int)(dp * displayMetrics.density);
    return px;
  }

  public static boolean endsWith(String value, String eVal, boolean casei)
  {
    // The suffix is quoted, so regex characters in it match literally; matches() must cover the
    // whole value, which is why ".*" comes first.
    String nheQ = new StringBuilder(".*").append(Pattern.quote(eVal)).toString();
    // The "(?i)" flag has to lead the pattern so that it applies to all of it.
    if (casei)
      nheQ = "(?i)".concat(nheQ);
    return value.matches(nheQ);
  }

  public static void showAlert(Context con, String title, String msg)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(con)
      .setTitle(title == null ? "Alert" : title).setMessage(msg);
      builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int i)
        {
          dialog.dismiss();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

  public static boolean startsWith(String value, String sVal, boolean casei)
  {
    String sheQ = Pattern.quote(sVal) + ".*";
    if (casei)
      sheQ = "(?i)".concat(sheQ);
    return value.matches(sheQ);
  }
}
