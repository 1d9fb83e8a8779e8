/*
 * Keeps an in-memory list of detay records. add and addUser both append, get reads by position,
 * and getUser returns the first record with a matching id, or null if none matches.
 */
package paket.zentts;

import java.util.ArrayList;

public class  recent_list {
    ArrayList<detay> dataR;
    public recent_list(){
        dataR = new ArrayList<>();
    }
    public  void add(detay user) {
        dataR.add(user);
    }

    public  void addUser(detay user) {
        dataR.add(user);
    }

    public  detay get(int p) {
       return dataR.get(p);

    }

    public detay getUser(int id) {
        for (detay user : dataR) {
            if (user.id == id) return user;
        }
        return null;
    }


    public void clear(){
        dataR.clear();
    }

}
