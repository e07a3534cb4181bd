/*
 * Shows one temperature-check record for a family member and exports it as a shareable PDF report.
 * onCreate fills the profile fields from the Family passed in the intent, then posts the record id
 * to tempCtrl/selTimeToTempByTempId.do. The network callbacks never touch views; they post codes
 * to MyHandler, which parses the result on the main thread into the summary fields and the line
 * chart. Tapping tv_share reads the displayed texts back out of the TextViews, snapshots the chart
 * as a bitmap and builds the PDF with iText on a worker thread. Completion is again routed through
 * MyHandler, which hides the progress dialog and opens a share chooser for the file at savePath +
 * pdfFileName, the same path the writer used.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.Analysis;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.entity.TempRecordHead;
import com.dalvonor.healthy.entity.Temperature;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.ImageUtils;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MyLineChartView;
import com.dalvonor.healthy.views.MySomeDialog;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温信息明细
 */
public class TemperatureRecordDetailsActivity2 extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Created in onCreate on the main thread with the no-argument Handler constructor, so its
     * messages run on the main looper; every UI change requested from the network callbacks or the
     * PDF thread goes through it.
     */
    private MyHandler myHandler;
    private SharedPreferencesUtils preferencesUtils;
    private String tempId;
    /**
     * Profile of the person whose record is shown; read from the "selectFamily" intent extra and
     * used both for the header fields and as the family id passed to the chart.
     */
    private Family selectFamily;
    private AlertDialog loadingDialog;
    /**
     * Shown on PDF_SAVE_START and dismissed on PDF_SAVE_RESULT or PDF_SAVE_FAIL; built in
     * initProgress, which must run before any export starts.
     */
    private AlertDialog createPdfDialog;

    private ImageView iv_back;
    private TextView tv_name,tv_sex,tv_age,tv_height,tv_weight,tv_boold_type,tv_detection_time_str; //用户信息
    private TextView tv_fever_duration,tv_height_fever_duration,tv_biggest_temp;//体温信息
    private LinearLayout linelayout_pdf;
    private RelativeLayout relayout_btn_create_pdf,relayout_btn_share_pdf;
    private MyLineChartView chartView;
    private TextView tv_share;
    /**
     * Directory under the external storage root; turnToPdf creates it when it does not exist.
     */
    private String savePath;//pdf保存路径
    /**
     * Fixed name, so every export writes to the same file and replaces the previous report.
     */
    private String pdfFileName;//pdf文件名称

    /**
     * Message codes for MyHandler; codes 1, 2 and 3 are used as literals for the loading and query
     * results, so these three must stay distinct from them.
     */
    private static final int PDF_SAVE_START = 10;//开始生成PDF文件
    private static final int PDF_SAVE_RESULT = 11;//生成PDF文件完成
    private static final int PDF_SAVE_FAIL = 12;//生成PDF文件失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_temperature_records_details);
        getSupportActionBar().hide();
        mContext=this;
        myHandler=new MyHandler();
        preferencesUtils=new SharedPreferencesUtils(mContext);
        savePath = Environment.getExternalStorageDirectory()+ "/DCIM/dalvonor/";
        pdfFileName = "temp.pdf";

        Intent intent=getIntent();
        selectFamily=(Family)intent.getSerializableExtra("selectFamily");
        // initView dereferences selectFamily at once, so the activity needs the "selectFamily"
        // extra; the request is sent only after the views exist because its result is written into
        // them.
        initView();
        // Built before any export can be triggered, so a PDF_SAVE_START message always finds a
        // dialog.
        initProgress();
        tempId=intent.getStringExtra("tempId");
        doSelTimeToTempByTempId(tempId);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        iv_back=findViewById(R.id.iv_back);
        tv_name=findViewById(R.id.tv_name);
        tv_sex=findViewById(R.id.tv_sex);
        tv_age=findViewById(R.id.tv_age);
        tv_height=findViewById(R.id.tv_height);
        tv_weight=findViewById(R.id.tv_weight);
        tv_boold_type=findViewById(R.id.tv_boold_type);
        tv_detection_time_str=findViewById(R.id.tv_detection_time_str);

        tv_fever_duration=findViewById(R.id.tv_fever_duration);
        tv_biggest_temp=findViewById(R.id.tv_biggest_temp);
        tv_height_fever_duration=findViewById(R.id.tv_height_fever_duration);

        tv_share=findViewById(R.id.tv_share);
        linelayout_pdf=findViewById(R.id.linelayout_pdf);

        relayout_btn_create_pdf=findViewById(R.id.relayout_btn_create_pdf);
        relayout_btn_share_pdf=findViewById(R.id.relayout_btn_share_pdf);

        chartView=findViewById(R.id.chartView);
        iv_back.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        relayout_btn_create_pdf.setOnClickListener(this);
        relayout_btn_share_pdf.setOnClickListener(this);

        //初始化用户信息
        tv_name.setText(mContext.getString(R.string.name_colon)+selectFamily.getFamName());
        // Exact, case-sensitive match on "man"; every other value shows the women label.
        if(selectFamily.getFamSex().equals("man")) {
            tv_sex.setText(mContext.getString(R.string.sex_colon) + mContext.getString(R.string.men));
        }else {
            tv_sex.setText(mContext.getString(R.string.sex_colon) + mContext.getString(R.string.women));
        }
        tv_age.setText(mContext.getString(R.string.age_colon)+ MyDateUtils.getAgeByBirthday(mContext,selectFamily.getFamBirthday()));
        tv_height.setText(mContext.getString(R.string.height_colon)+selectFamily.getFamHeight()+"cm");
        tv_weight.setText(mContext.getString(R.string.weight_colon)+selectFamily.getFamWeight()+"kg");
        tv_boold_type.setText(mContext.getString(R.string.boold_type_colon)+selectFamily.getFamBloodType());
    }

    /**
     * 执行查询最高最低体温
     */
    private void doSelTimeToTempByTempId(String tempId)
    {
        selTimeToTempByTempId(mContext,tempId);
    }

    /**
     * 查询该次检测的记录的最高最低体温
     * @param tempId
     */
    public void selTimeToTempByTempId(Context mContext, String tempId) {
        Log.i("main","selTimeToTempByTempId: 传参：tempId="+tempId);
        String url = "tempCtrl/selTimeToTempByTempId.do";
        // Sends the id as a form field; the callbacks may run off the main thread, so each one
        // only forwards a message code and text to myHandler instead of touching views.
        GeneralHttpConnector.sendGeneralRequestBody(mContext,url,new FormBody.Builder().add("tempId",tempId).build(), new GeneralHttpCallBack() {
            @Override
            public void onFaile(int err) {
                Log.e("main","温度信息明细onFaile: "+err);
                // Code 3 shows the text as a toast; the numeric error is appended to a localized
                // prefix.
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_faile)+err);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the "result" member is forwarded; it is either "HasNoTemp" or a JSON
                    // array that analyzeJson parses later. A missing "result" throws JSONException
                    // and takes the code-3 path below.
                    MyHandlerUtils.handSendStringMsg(myHandler,2,jsonObject.getString("result"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_wrong)+e.getMessage());
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e("main","温度信息明细onError: "+errMsg );
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_error)+errMsg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 解析体温记录json并显示到界面
     */
    public ArrayList<TempRecordHead> analyzeJson(String jsonString)
    {
        ArrayList<TempRecordHead> records = new ArrayList<TempRecordHead>();
        // "HasNoTemp" means the record has no readings; the summary fields and chart are then left
        // as they were.
        if(!"HasNoTemp".equals(jsonString)) {//jsonString不为“HasNoTemp”代表有数据
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray.length() > 0) {
                    // Expected shape is a two-element array: element 0 holds the readings, element
                    // 1 the analysis; if either is not an array the cast throws and the catch
                    // below handles it.
                    JSONArray jsonArrayAllTemp = (JSONArray)jsonArray.opt(0);//该次检测的所有数据
                    JSONArray jsonArrayAnalysis =(JSONArray)jsonArray.opt(1);//该次检测的限制，最高和最低温度
                    ArrayList<Temperature> temperatureList=(ArrayList<Temperature>)SomeUtil.getObjList(jsonArrayAllTemp.toString(),Temperature.class);
                    // Element 1 is a JSON array, yet it is converted by SomeUtil.getObj into a
                    // single Analysis object.
                    Analysis analysis=SomeUtil.getObj(jsonArrayAnalysis.toString(), Analysis.class);
                    tv_detection_time_str.setText(getString(R.string.detection_time_colon)+analysis.getAnStartTime()+" ~ "+analysis.getAnEndTime());
                    // Only exactly 1 counts as fever; any other value shows "no".
                    if(analysis.getAnIsFever()==1){
                        tv_fever_duration.setText(R.string.yes);
                    }else {
                        tv_fever_duration.setText(R.string.no);
                    }
                    // The low temperature goes into tv_height_fever_duration with the stored unit
                    // appended, e.g. 36.2 plus that suffix; turnToPdf later reads this view as
                    // lowestTemp.
                    tv_height_fever_duration.setText(analysis.getAnLowTemp()+preferencesUtils.getTemperatureUnit());
                    tv_biggest_temp.setText(analysis.getAnHighTemp()+preferencesUtils.getTemperatureUnit());

                    // The chart receives all readings, their count, and the low and high
                    // temperatures from the analysis.
                    chartView.initViewAndSet(mContext,selectFamily.getFamId(),temperatureList,temperatureList.size(),analysis.getAnLowTemp(),analysis.getAnHighTemp());
                }
            } catch (Exception e) {
                // Any parse or cast failure is only logged; fields already set before the failure
                // keep their new text.
                Log.e("main","analyzeJson: "+e.getMessage());
            }
        }
        return records;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_share:
                // The report is built from the texts currently on screen, not from the parsed
                // data, so each value carries its label prefix exactly as displayed; tapping
                // before the query finishes exports whatever the views hold at that moment.
                turnToPdf(mContext,tv_name.getText().toString(),tv_sex.getText().toString(),tv_age.getText().toString(),
                        tv_height.getText().toString(),tv_weight.getText().toString(),tv_boold_type.getText().toString(),
                        tv_detection_time_str.getText().toString(),tv_fever_duration.getText().toString(),tv_height_fever_duration.getText().toString(),tv_biggest_temp.getText().toString());
                break;
        }
    }

    /**
     * 分享pdf文件到其他应用
     */
    private void sharePdfFile(Context context ,String path){

        File file = new File(path);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".myprovider",file);
                //给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");  //分享文件
            // setFlags replaces every flag set so far, including the read grant added above, so
            // the next line adds it back.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choice_application_share_pdf)), 1);
        }catch (Exception e){
            Log.e("main","onClick: "+e.getMessage());
        }
    }

    /**
     * 初始化进度条
     */
    private void initProgress() {
        // Created once and reused for every export.
        createPdfDialog = MySomeDialog.createLoadingDialog(mContext,getString(R.string.generating_pdf), true,false);
    }

    /**
     * 开始转PDF文件
     */
    private void turnToPdf(Context context,String name,String sex,String age,String height,String weight,String booltype,
                           String detectionTime,String isFever,String lowestTemp,String highestTemp){
        File file = new File(savePath);
        // Full target path, savePath followed by "temp.pdf".
        String pdf_address = savePath + pdfFileName;
        if (!file.exists()) {
            file.mkdirs();
        }
        long currentTimeMillis = System.currentTimeMillis();
        //date先使用系统时间生成
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Queued to the main looper; since turnToPdf runs on the main thread, the dialog appears
        // after this method returns.
        MyHandlerUtils.handSendStringMsg(myHandler,PDF_SAVE_START,"");
        //使用IText读取和创建PDF文件
        Bitmap mBitmap = ImageUtils.getCacheBitmapFromView(chartView);

        Runnable makePdfFile = new Runnable() {
            @Override
            public void run() {
                // A4 page with 10-point margins on every side.
                Document document = new Document(PageSize.A4, 10, 10, 10, 10);
                FileOutputStream fos = null;
                try {
                    // Opening the stream truncates any earlier report at the same path.
                    fos = new FileOutputStream(pdf_address);
                    PdfWriter.getInstance(document, fos);
                    document.open();
                    document.setPageCount(1);

                    // write text and image to document
                    Paragraph paragraph = new Paragraph(context.getString(R.string.temperature_report), setTextFont(30, Font.BOLD,null));
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    document.add(paragraph);

                    //用户信息
                    PdfPTable tbuser = new PdfPTable(3);
                    tbuser.setWidthPercentage(100);
                    // Columns in the proportions 1.2 : 1.0 : 0.8, which over the full width gives
                    // 40%, about 33% and about 27%.
                    tbuser.setTotalWidth(new float[]{1.2f,1.0f,0.8f});
                    //表格模版第一个单元格
                    PdfPCell pdfPCell = new PdfPCell(new Paragraph("",setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(20);
                    pdfPCell.setColspan(3);
                    tbuser.addCell(pdfPCell);

                    // The next six cells fill two rows of three: name, sex, age, then height,
                    // weight, blood type; the order of the addCell calls alone decides each
                    // position.
                    pdfPCell = new PdfPCell(new Paragraph(name,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(sex,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(age,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(height,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(weight,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(booltype,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(40);
                    tbuser.addCell(pdfPCell);

                    // Detection period in blue, centered across all three columns in a 60-point
                    // row.
                    pdfPCell = new PdfPCell(new Paragraph(detectionTime,setTextFont(20,Font.NORMAL, BaseColor.BLUE)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setColspan(3);
                    pdfPCell.setBorderWidth(0.0f);
                    pdfPCell.setFixedHeight(60);
                    tbuser.addCell(pdfPCell);
                    document.add(tbuser);

                    //体温信息
                    PdfPTable tbTemp = new PdfPTable(3);
                    tbTemp.setWidthPercentage(100);
                    tbTemp.setTotalWidth(new float[]{1.0f,1.0f,1.0f});

                    pdfPCell = new PdfPCell(new Paragraph(context.getString(R.string.is_no_fever),setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(context.getString(R.string.min_temperature),setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(context.getString(R.string.max_temperature),setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    // Value row starts here, in the same order as the labels: fever, lowest,
                    // highest.
                    pdfPCell = new PdfPCell(new Paragraph(isFever,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(lowestTemp,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    pdfPCell = new PdfPCell(new Paragraph(highestTemp,setTextFont(18,Font.NORMAL,null)));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell.setBorderWidth(0.5f);
                    pdfPCell.setFixedHeight(40);
                    tbTemp.addCell(pdfPCell);

                    document.add(tbTemp);

                    // The chart snapshot is turned into bytes and embedded as an image after both
                    // tables.
                    Image image = Image.getInstance(ImageUtils.getBytesArrayByBitmap(mBitmap));
                    // Scaled with its aspect ratio kept so it fits within the A4 page dimensions.
                    image.scaleToFit(new Rectangle(PageSize.A4));
                    document.add(image);

                    document.close();
                    fos.flush();
                    fos.close();
                    //生成pdf完成
                    MyHandlerUtils.handSendStringMsg(myHandler,PDF_SAVE_RESULT,"");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,PDF_SAVE_FAIL,context.getString(R.string.create_pdf_faile)+e.getMessage());
                } catch (DocumentException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,PDF_SAVE_FAIL,context.getString(R.string.create_pdf_faile)+e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,PDF_SAVE_FAIL,context.getString(R.string.create_pdf_faile)+e.getMessage());
                } finally {
                    // Closes the file on a failure too; after success the second close does nothing.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // The worker runs on a plain new thread; no reference to it is kept.
        new Thread(makePdfFile).start();
    }
    /***
     * 获取PDF的字体
     *
     * @param textSize
     * @return
     */
    public Font setTextFont(float textSize, int textStyle, BaseColor c) {
        // Stays null when font creation fails, and null is then returned.
        Font textFont = null;
        try {
            // STSong-Light with the UniGB-UCS2-H encoding is an iText Asian font that covers
            // Chinese characters; false means the font is not embedded. A new BaseFont is created
            // on every call.
            BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
                    false);
            textFont = new Font(baseFont, textSize, textStyle);
            // With a null color the font keeps iText's default color.
            if(c != null){
                textFont.setColor(c);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textFont;

    }
    // 自定义handler修改UI
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 closes the loading dialog when one exists and is showing.
                case 1: //停止正在加载
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2: //获取成功
                    // Queues code 1 instead of dismissing directly, so the dismissal runs as its
                    // own message after this one.
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");//停止正在加载
                    analyzeJson(msg.obj.toString());
                    break;
                case 3://获取失败
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");//停止正在加载
                    MyToaskUtils.showCenterToask(mContext,msg.obj.toString());
                    break;
                case PDF_SAVE_START:
                    if (!createPdfDialog.isShowing() && createPdfDialog != null) {
                        createPdfDialog.show();
                    }
                    break;
                case PDF_SAVE_RESULT:
                    if (createPdfDialog != null && createPdfDialog.isShowing()) {
                        createPdfDialog.dismiss();
                    }
                    // Shares the same fixed path the worker thread wrote to.
                    sharePdfFile(mContext,savePath + pdfFileName);
                    break;
                case PDF_SAVE_FAIL:
                    if (createPdfDialog != null && createPdfDialog.isShowing()) {
                        createPdfDialog.dismiss();
                    }
                    MyToaskUtils.showCenterToask(mContext,msg.obj.toString());
                    break;
            }
        }
    }
}
