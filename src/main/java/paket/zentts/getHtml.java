/*
 * Downloads a web page and shows its text in an EditText. Sorgula stores the target view and the
 * URL and starts CallbackTask. doInBackground fetches the page off the UI thread into the shared
 * field sonuc; onPostExecute then calls parse on the UI thread, which empties the script elements
 * and renders the rest as formatted text. On failure, sonuc holds the exception's text, and parse
 * displays that instead.
 */
package paket.zentts;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class getHtml {
	EditText  wb;
    String url;
    String sonuc;
    String head_color;
    String text_color;
    String type_color;
    int  Font_Size;
    public void Sorgula(EditText wb,String url){
		this.wb = wb;
        this.url = url;
        // URL oluşturup açalım
		new CallbackTask()
				.execute(url);
	}
	
	public void parse(Boolean completed){

        sonuc=removeScriptContent(sonuc);
        // From Android 7.0 on, the fromHtml overload with a mode flag is used; older versions have
        // only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        wb.setText(Html.fromHtml(sonuc,Html.FROM_HTML_MODE_COMPACT));  }
        else {
              wb.setText(Html.fromHtml(sonuc));
        }
	}
    public String removeScriptContent(final String html) {
        if (html != null) {
            final Pattern pattern;
            final Matcher matcher;
            // DOTALL lets a script span lines; the lazy (.*?) ends each match at its own end tag.
            pattern = Pattern.compile("<script(.*?)</script>", Pattern.DOTALL);
            matcher = pattern.matcher(html);
            // Keeps an empty script element in place of each one; for example,
            // <p>a</p><script>x()</script> becomes <p>a</p><script></script>.
            return matcher.replaceAll("<script></script>");
        }
        return html;
    }
	
	/*
    * BackgroundProcessing using Asynctask
    * */
	class CallbackTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

            try {
                // Both the connect and the read time out after 3 seconds. Each line is re-joined
                // with a newline, because readLine drops line endings.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Language", "en-US");
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                sonuc=sb.toString();

                return true;
            } catch (Exception e) {
                sonuc =e.toString();
                return false;

            }
		}
		@Override
		protected void onPostExecute(Boolean result) {
			parse(result);
		}
	}

}
