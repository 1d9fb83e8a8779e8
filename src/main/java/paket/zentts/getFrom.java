/*
 * Receives text shared to the app or chosen from a text-selection menu and passes it to ttsMain
 * under the extra Metin. It acts only on first creation, not after a restore from saved state. It
 * calls Kapat on an existing Genel.Maintts before starting ttsMain, and it always finishes itself,
 * so it never stays on screen.
 */
package paket.zentts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class getFrom extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(savedInstanceState==null&&intent!=null){
            String text = "";
           if ("android.intent.action.SEND".equals(intent.getAction()))
              text = intent.getStringExtra(Intent.EXTRA_TEXT);
            else if ("android.intent.action.PROCESS_TEXT".equals(intent.getAction()))
                   text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();
            // Empty or missing text is ignored.
            if (text != null && text.length() > 0) {
                if (Genel.Maintts != null)
                    Genel.Maintts.Kapat();
                Intent intent1 = new Intent(this, ttsMain.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a running ttsMain instead of stacking
                // a new one.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.putExtra("Metin", text);
                startActivityForResult(intent1, 0);
            }
            }
        finish();
    }
}
