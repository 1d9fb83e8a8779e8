/*
 * Plain holder for one list entry: an id, a display title, and a size that SlisteA turns into a
 * text size.
 */
package paket.zentts.liste;

public class Sliste
{
  public String mId;
  public String mTitle;
  public int mSize;

  public Sliste(String i,String title){
    mId=i;
    mTitle=title;
    mSize=0;
  }
  public Sliste(String i,String title,int style){
    mId=i;
    mTitle=title;
    mSize=style;
  }
  @Override
  public String toString() {
    return mTitle;
  }
}
