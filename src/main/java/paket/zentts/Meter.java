package paket.zentts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws a level meter: a row of baseline ticks plus ten lines at a random x whose height follows
 * dbm.
 */
public class Meter extends View {


    private final RefreshAnimate mAnimateHandler = new RefreshAnimate();

    public Meter(Context context) {//프로그래밍에 의해 뷰가 생성될 때 호출됨
        super(context);
        init();
    }

    public Meter(Context context,AttributeSet attr){//XML Layout 파일에 View가 등록되어 있을 경우 발생함
        super(context,attr);
        init();
    }

    public Meter(Context context,AttributeSet attr, int defStyle){//더 자세한 View 내용을 정의할 때 호출됨
        super(context,attr,defStyle);
        init();
    }

    float dbm=0;
    void setDbm(float dbm){
        this.dbm=dbm;
        animatex();
    }

    /**
     * Redraws run only while dbm is positive. Each handler step lowers dbm by 1, so a level of 5
     * redraws five times and stops.
     */
    void animatex(){
        if(dbm>0) mAnimateHandler.sleep(0);
    }

    private Paint rectangleP,lineP;

    private void init(){
        rectangleP=new Paint();
        rectangleP.setAntiAlias(true);
        rectangleP.setColor(Color.parseColor("#95a5a6"));
        rectangleP.setStrokeWidth(5);
        rectangleP.setStyle(Paint.Style.STROKE);

        lineP=new Paint(Paint.ANTI_ALIAS_FLAG);//여기서 새로운그리기 타입 생성
        lineP.setColor(Color.parseColor("#27ae60"));
        lineP.setShadowLayer(10f,0,2f,Color.BLACK);
        lineP.setStrokeWidth(8);
        lineP.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);


    }



    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int width=getMeasuredWidth();//view 넓이
        int height=getMeasuredHeight();//view 높이



        int y;

        // The cast applies to dbm before the multiplication, so its fraction is dropped. A dbm of
        // 10 reaches the full height.
        y=(int)dbm*height/10;


        for(int x=0;x<width;x+=10){
            canvas.drawLine(x,height,x,height-10,lineP);
        }


        Random rnd=new Random();
        // The x position falls between 10 and width - 1, and is 10 when the view is 11 px wide or
        // less.
        int rect_x=rnd.nextInt(Math.max(width-10,1))+10;

        for(int i=-5;i<5;i++){
            // Lines shorten by |i|^4 away from the center: 1, 16, 81, 256 and 625 px for |i| from
            // 1 to 5.
            int height_rect = (int)(height-(y-Math.pow(Math.abs(i),4)));
            float rect_x2=rect_x+i*10;
            canvas.drawLine(rect_x2,height,rect_x2,height_rect,lineP);
        }


    }



    class RefreshAnimate extends Handler{


        @Override
        public void handleMessage(Message msg){
            animatex();
            invalidate();//onDraw가 실행
            dbm--;
        }

        public void sleep(long delay){
            // Dropping pending messages keeps a single loop, so repeated setDbm calls restart it
            // instead of stacking.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0),delay);//핸들러 0번으로메시지 보냄
        }
    }




}
