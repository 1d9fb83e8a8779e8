/*
 * Binds each detay record to a list row inflated from R.layout.drop. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag, so each child view is looked up once per row and
 * then cached. Data flows both ways: the record's fields fill the title, details text, thumbnail,
 * progress bar and checkbox, and the checkbox writes its state back into the record's selected
 * flag.
 */
package paket.zentts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class TlisteA extends ArrayAdapter<detay> {
    Context mcontext;
    public int curid;
    LayoutInflater mInflater;
    String filter = "";
    public TlisteA(Context context, int resourceID,List<detay> items,int curid){
        super(context,resourceID,items);
        this.curid = curid;
        this.mcontext=context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final detay rowData = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in; otherwise the holder already
        // attached to convertView is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drop, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        TextView details = holder.get_ack();
        TextView desc = holder.get_desc();
        ImageView img = holder.get_img();
        ProgressBar pbar = holder.get_pbar();
        CheckBox cbox = holder.get_cbox();
        // A blob longer than one byte is decoded as a bitmap; a blob of one byte or none falls
        // back to the default drawable.
        if (rowData.image.length > 1) {
            img.setImageBitmap(BitmapFactory.decodeByteArray(rowData.image, 0, rowData.image.length));
        } else img.setImageResource(R.drawable.txt5);
        // The listener is replaced before setChecked below, so a recycled row never writes into
        // the record it showed before. setChecked then fires this new listener, which stores the
        // same value again.
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rowData.selected = isChecked;
            }
        });
        // When maxpage is 0 or less, the bar shows no progress. pdf rows measure progress in
        // pages; all other types use the start offset.
        if (rowData.maxpage > 0) {
            pbar.setMax(rowData.maxpage);
            if (rowData.type.equals("pdf")) pbar.setProgress(rowData.page);
            else pbar.setProgress(rowData.start);
        } else pbar.setProgress(0);
        cbox.setChecked(rowData.selected);
        desc.setText(rowData.title);
        // After tarih, the other six fields follow, each joined with " , ". For example, lang
        // "en", voice "v1", speed 100, page 3, start 0 and maxpage 10 give "en , v1 , 100 , 3 , 0
        // , 10".
        details.setText(rowData.tarih+" , "+rowData.lang+" , "+rowData.voice+" , "+rowData.speed+" , "+rowData.page+" , "+rowData.start+" , "+rowData.maxpage);
        return convertView;
    }

    void setFilter(String filter)
    {
        this.filter=filter;
    }

    /**
     * Caches the row's child views; each getter calls findViewById only on its first use and
     * afterwards returns the stored view.
     */
    private class ViewHolder {
        private TextView desc = null;
        private TextView ack = null;
        private ImageView img = null;
        private ProgressBar pbar = null;
        private CheckBox cbox = null;
        private final View mRow;
        public ViewHolder(View row) {
            mRow = row;
        }
        public CheckBox get_cbox() {
            if (cbox == null) {
                cbox = mRow.findViewById(R.id.cbox);
            }
            return cbox;
        }
        public TextView get_desc() {
            if (desc == null) {
                desc = mRow.findViewById(R.id.title);
            }
            return desc;
        }
        public TextView get_ack() {
            if (ack == null) {
                ack = mRow.findViewById(R.id.ack);
            }
            return ack;
        }
        public ImageView get_img() {
            if (img == null) {
                img = mRow.findViewById(R.id.img);
            }
            return img;
        }
        public ProgressBar get_pbar() {
            if (pbar == null) {
                pbar = mRow.findViewById(R.id.pbar);
            }
            return pbar;
        }
     }

}
