/*
 * Keeps text by page id in insertion order, with linear lookups.
 */
package paket.zentts;

import java.util.ArrayList;

public class Pages {

    ArrayList<page> pagelist=new ArrayList<page>();

    public void add(int id,String data){
        // Duplicate ids are not checked; getText then returns the first one added.
        pagelist.add(new page(id, data));
    }

    public String getText(int id){
        for (page p : pagelist) {
            if(p.id==id)
                return p.text;
        }
        // Null when no page has this id.
        return null;
    }

    public boolean ifExist(int id){
        Boolean isExist=false;
        for (page p : pagelist) {
            if(p.id==id){
                isExist=true;
                break;
            }
        }
        return isExist;
    }

    class page{
        public int id;
        public String text;
        public page(int id,String data){
            this.id=id;
            this.text=data;
        }
    }

}
