/*
 * Shows one temperature record for a family member and exports it as a shareable PDF. onCreate
 * reads the member and a record id from the launching Intent, fills the profile labels, and sends
 * the id to the server. The network callbacks report back by posting coded messages to MyHandler.
 * On the main thread, MyHandler dismisses dialogs and hands the returned result to analyzeJson,
 * which fills the summary labels and the chart. Tapping share copies the label texts into
 * turnToPdf; it snapshots the chart on the main thread, writes the PDF on a worker thread, and
 * signals MyHandler, whose success branch opens a share chooser for the file.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.dalvonor.healthy.Service.DownloadApkService;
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
import com.dalvonor.healthy.utils.PhoneUtils;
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
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温记录详情
 */
public class TemperatureRecordDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created on the main thread in onCreate before any request is sent, so the network callbacks
     * and the PDF worker thread can post their results here and have them handled on the UI
     * thread.
     */
    private MyHandler myHandler;
    private ImageView iv_back;
    private RelativeLayout relayout_btn_create_pdf,relayout_btn_share_pdf;
    private TextView tv_name,tv_sex,tv_age,tv_height,tv_weight,tv_boold_type;
    private TextView tv_detection_time_str,tv_fever_duration,tv_height_fever_duration,tv_biggest_temp;
    private TextView tv_share;
    /**
     * Only ever touched by handler code 1, which dismisses it when it is non-null and showing.
     */
    private AlertDialog loadingDialog;
    private MyLineChartView chartView;
    private LinearLayout linelayout_pdf;

    /**
     * The PDF path is this string followed directly by pdfFileName with no separator added in
     * between.
     */
    private String savePath;
    /**
     * Fixed name, so each export overwrites the previous file in the same directory.
     */
    private String pdfFileName;
    private AlertDialog createPdfDialog;  // 生成pdf的 Loading 页面
    private Context mContext;
    private SharedPreferencesUtils preferencesUtils;

    //成员
    private Family selectFamily;
    /**
     * These codes must stay distinct from 1, 2 and 3, which MyHandler uses for the detail request
     * and dialog dismissal.
     */
    private static final int PDF_SAVE_START = 10;   //开始生成pdf
    private static final int PDF_SAVE_RESULT = 11;  //生成pdf生成结果
    private static final int PDF_SAVE_FAIL = 12;    //生成pdf失败

    private String tempId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_temperature_records_details);
        getSupportActionBar().hide();  //去掉导航栏

        mContext = this;
        // Must exist before doSelTimeToTempByTempId runs, because the request's callbacks post to
        // it.
        myHandler = new MyHandler();
        //初始化
        preferencesUtils = new SharedPreferencesUtils(mContext);
        savePath = DownloadApkService.DOWNLOAD_PATH; //保存pdf文件的路径
        pdfFileName = "temp.pdf";
        //成员
        selectFamily = (Family) getIntent().getSerializableExtra("selectFamily");
        // initView dereferences selectFamily, so the Intent must carry a "selectFamily"
        // Serializable extra; without it initView fails on getFamName.
        initView();
        // Creates the PDF dialog up front, since the PDF_SAVE_START branch calls isShowing on it
        // without a prior null check.
        initProgress();

        //获取用户信息和体温明细
        tempId = getIntent().getStringExtra("tempId");
        // The request is asynchronous; the summary labels and the chart stay at their layout
        // defaults until message code 2 arrives.
        doSelTimeToTempByTempId(tempId);
    }

    // 初始化按钮
    public void initView(){
        // Looks up every view, registers this activity as their click listener, and then fills the
        // profile labels.
        iv_back= findViewById(R.id.iv_back);
        tv_name= findViewById(R.id.tv_name);
        tv_sex= findViewById(R.id.tv_sex);
        tv_age= findViewById(R.id.tv_age);
        tv_height= findViewById(R.id.tv_height);
        tv_weight= findViewById(R.id.tv_weight);
        tv_boold_type= findViewById(R.id.tv_boold_type);
        tv_detection_time_str= findViewById(R.id.tv_detection_time_str);
        tv_fever_duration= findViewById(R.id.tv_fever_duration);
        tv_biggest_temp= findViewById(R.id.tv_biggest_temp);
        tv_height_fever_duration= findViewById(R.id.tv_height_fever_duration);
        tv_share= findViewById(R.id.tv_share);
        linelayout_pdf= findViewById(R.id.linelayout_pdf);
        relayout_btn_create_pdf= findViewById(R.id.relayout_btn_create_pdf);
        relayout_btn_share_pdf= findViewById(R.id.relayout_btn_share_pdf);
        chartView= findViewById(R.id.chartView);

        iv_back.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        relayout_btn_create_pdf.setOnClickListener(this);;
        relayout_btn_share_pdf.setOnClickListener(this);;


        // Profile labels come only from the Intent's Family, before any network result, so they
        // appear even if the detail request fails.
        tv_name.setText(mContext.getString(R.string.name_colon)+selectFamily.getFamName()); //姓名：
        // famSex must be non-null; any value other than exactly "man", including a different
        // letter case, shows the women label.
        if(selectFamily.getFamSex().equals("man")){
            tv_sex.setText(mContext.getString(R.string.sex_colon)+mContext.getString(R.string.men));  //性别：    男
        }else{
            tv_sex.setText(mContext.getString(R.string.sex_colon)+mContext.getString(R.string.women));  //性别：    女
        }
        // The age text is computed by MyDateUtils from the stored birthday and appended after the
        // localized prefix.
        tv_age.setText(mContext.getString(R.string.age_colon)+ MyDateUtils.getAgeByBirthday(mContext,selectFamily.getFamBirthday())); //年龄：
        tv_height.setText(mContext.getString(R.string.height_colon)+selectFamily.getFamHeight()+"cm");  //身高：
        tv_weight.setText(mContext.getString(R.string.weight_colon)+selectFamily.getFamWeight()+"kg"); //体重：
        tv_boold_type.setText(mContext.getString(R.string.boold_type_colon)+selectFamily.getFamBloodType());//血型：

    }


    /**
     * 根据tempId获取用户详情
     */
    private void doSelTimeToTempByTempId(String tempId){

        // Thin wrapper that supplies the activity as the context.
        selTimeToTempByTempId(mContext, tempId);

    }

    /**
     * 获取用户信息和体温信息
     * @param context
     * @param tempId
     */
    public void selTimeToTempByTempId(Context context, String tempId) {
        // Sends the record id as a single form field named tempId.
        RequestBody requestBody = new FormBody.Builder()
                .add("tempId", tempId)
                .build();

        // The callbacks do not touch views; each outcome is posted to the handler instead, with
        // code 2 carrying the server's "result" text and code 3 carrying a localized error
        // message.
        GeneralHttpConnector.sendGeneralRequestBody(context, "tempCtrl/selTimeToTempByTempId.do", requestBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int status) {
                Log.e("main", "温度信息明细onFaile: "+status );
                // The failure status code is appended to the localized message, so the toast shows
                // both.
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_temp_detail_faile)+status);
            }

            @Override
            public void onSuccess(String successBack) {
                try {
                    // The body must be a JSON object with a "result" field; a non-JSON body or a
                    // missing field lands in the catch and posts code 3. getString returns a
                    // value's JSON text even when it is an array, which is the form analyzeJson
                    // parses.
                    JSONObject jsonObject = new JSONObject(successBack);
                    MyHandlerUtils.handSendStringMsg(myHandler, 2, jsonObject.getString("result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_temp_detail_wrong)+e.getMessage());
                }

            }

            @Override
            public void onError(String errorBack) {
                Log.e("main", "温度信息明细onError: "+errorBack );
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_temp_detail_error)+errorBack);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    //解析获得的用户信息和体温data
    public ArrayList<TempRecordHead> analyzeJson(String tempRecordHeadJson){
        // Runs on the main thread through handler code 2, so it can set views directly.
        ArrayList<TempRecordHead> tempRecordHeadArrayList = new ArrayList<>();
        // The literal "HasNoTemp" means there is nothing to show; no label or chart is changed.
        if(!"HasNoTemp".equals(tempRecordHeadJson)){
            try {
                JSONArray mInfoTempDetailJsonArray = new JSONArray(tempRecordHeadJson);
                // Expected shape: an outer array whose element 0 is the temperature array and
                // whose element 1 is the analysis array. If element 1 is absent, opt returns null
                // and the toString call throws; the catch below only logs it, leaving the labels
                // unset.
                if(mInfoTempDetailJsonArray.length()>0){
                    JSONArray mTemperatureArray = (JSONArray) mInfoTempDetailJsonArray.opt(0);
                    JSONArray mAnalysisArray = (JSONArray) mInfoTempDetailJsonArray.opt(1);

                    //解析体温信息
                    ArrayList<Temperature> mTemperaturesList = (ArrayList<Temperature>) SomeUtil.getObjList(mTemperatureArray.toString(), Temperature.class);
                    //解析体温分析信息
                    Analysis mAnalysis = SomeUtil.getObj(mAnalysisArray.toString(), Analysis.class);


                    //起始时间  -  结束时间
                    tv_detection_time_str.setText(getString(R.string.detection_time_colon)+mAnalysis.getAnStartTime()+" ~ "+mAnalysis.getAnEndTime());  //"检测时间：
                    // 是否发烧
                    if(mAnalysis.getAnIsFever() == 1){
                        // Only anIsFever equal to exactly 1 shows yes; any other value, including
                        // 2, shows no.
                        tv_fever_duration.setText(R.string.yes); //  发烧： 是
                    }else{
                        tv_fever_duration.setText(R.string.no); // 发烧：  否
                    }
                    // This view holds the lowest temperature, and turnToPdf later receives its
                    // text as lowestTemp. Both readings get the unit suffix saved in preferences,
                    // for example 36.2 followed by the stored unit. The chart is then drawn from
                    // the full list, with the same low and high bounds.
                    tv_height_fever_duration.setText(mAnalysis.getAnLowTemp()+preferencesUtils.getTemperatureUnit());
                    tv_biggest_temp.setText(mAnalysis.getAnHighTemp()+preferencesUtils.getTemperatureUnit());


                    //表格
                    chartView.initViewAndSet(mContext, selectFamily.getFamId(), mTemperaturesList, mTemperaturesList.size(), mAnalysis.getAnLowTemp() ,mAnalysis.getAnHighTemp() );
                }
            } catch (Exception e) {
                // Any parse, cast or null failure while filling the views is only logged; the user
                // sees no message.
                Log.e("main", "analyzeJson: "+e.getMessage() );
            }
        }
        return tempRecordHeadArrayList;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_share:

                // The PDF is built from the labels' displayed text, including their localized
                // prefixes, so it matches the screen. Tapping before code 2 arrives exports the
                // layout's default summary text.
                turnToPdf(mContext,
                        tv_name.getText().toString(),
                        tv_sex.getText().toString(),
                        tv_age.getText().toString(),
                        tv_height.getText().toString(),
                        tv_weight.getText().toString(),
                        tv_boold_type.getText().toString(),
                        tv_detection_time_str.getText().toString(),
                        tv_fever_duration.getText().toString(),
                        tv_height_fever_duration.getText().toString(),
                        tv_biggest_temp.getText().toString()
                );
                break;
        }
    }

    /**
     * 分享到pdf文件
     * @param context
     * @param pdf_path   文件路径
     */
    private void sharePdfFile(Context context, String pdf_path){
        File file = new File(pdf_path);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //provider authorities
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");
            // setFlags replaces every flag set earlier, including the read grant added for Android
            // N, which is why the grant is added again on the next line.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Wrapping in a chooser makes the user pick a target app on each share.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_a_application_to_share)), 1); //选择一个应用程序以进行共享
        }catch (Exception e){
            Log.e("main", "onClick: "+e.getMessage() );
        }
    }

    // 设置生成pdf的 Loading 页面
    private void initProgress(){
        // Created once and reused for every export; PDF_SAVE_START shows it, and PDF_SAVE_RESULT
        // or PDF_SAVE_FAIL dismisses it.
        createPdfDialog= MySomeDialog.createLoadingDialog(mContext, getString(R.string.generating_pdf), true, false); // 生成 pdf 文件中...
    }
    /**
     * 生成pdf文件
     * @param name
     * @param sex
     * @param age
     * @param height
     * @param weight
     * @param bloodType
     * @param detectionTime
     * @param feverDuration
     * @param lowestTemp
     * @param highestTemp
     */
    private void turnToPdf(final Context context, final String name, final String sex , final String age , final String height , final String weight ,
                           final String bloodType , final String detectionTime , final String feverDuration , final String lowestTemp , final String highestTemp){
        // Runs on the main thread up to the thread start, then returns while the file is still
        // being written.
        final File save_path_file = new File(savePath);  //保存路径
        final String pdf_address = savePath+pdfFileName; //保存路径和文件名
        // 如果保存路径文件不存在，创建保存路径文件
        if(!save_path_file.exists()){
            // The result of mkdirs is not checked; if the directory cannot be created, opening the
            // stream throws FileNotFoundException, which is posted as PDF_SAVE_FAIL.
            save_path_file.mkdirs();
        }
        final long currentTimeMillis = System.currentTimeMillis();
        Date currentTime = new Date(currentTimeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // Posted rather than shown directly, so the dialog appears on the next turn of the main
        // loop.
        MyHandlerUtils.handSendStringMsg(myHandler, PDF_SAVE_START, "");

        // The chart is captured here on the UI thread, because views must be read there; the
        // worker only receives the finished bitmap.
        final Bitmap mBitmap = ImageUtils.getCacheBitmapFromView(chartView);

        // The worker never touches views; every outcome reaches the screen through myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //1.新建document对象
                Document document = new Document(PageSize.A4, 10, 10, 10, 10);//创建一个document对象，pagesize为纸张大小，后四个参数分别为（左,右,上,下）
                // Declared outside the try so the finally block can close the stream on every
                // path.
                FileOutputStream fos = null;
                try {
                    //2.建立一个书写器(Writer)与document对象关联，通过书写器(Writer)可以将文档写入到磁盘中。
                    fos = new FileOutputStream(pdf_address);
                    // The writer must be bound to the document before open, or the content would
                    // not reach the stream.
                    PdfWriter.getInstance(document, fos);
                    //3.打开文档
                    document.open();
                    document.setPageCount(1);

                    //4.标题
                    Paragraph reportTitle = new Paragraph(context.getString(R.string.temperature_report),setTextFont(30, Font.BOLD,null)); // 体温报告
                    reportTitle.setAlignment(Element.ALIGN_CENTER);
                    document.add(reportTitle);

                    //4.1.姓名，检测时间等信息
                    PdfPTable info_table = new PdfPTable(3);
                    // Every cell added to this table spans all three columns, so each row uses the
                    // full width. The widths 1.2, 1.0 and 0.8 only act as proportions: 40%, about
                    // 33% and about 27% of 3.0.
                    info_table.setWidthPercentage(100);  //占满一行
                    info_table.setTotalWidth(new float[]{1.2f, 1.0f, 0.8f});//重设列宽

                    // A borderless, empty, 20-point spacer row that separates the title from the
                    // name.
                    PdfPCell mPdfPCellEmpty = new PdfPCell(new Paragraph("", setTextFont(18, Font.NORMAL, null)));
                    mPdfPCellEmpty.setBorderWidth(0);
                    mPdfPCellEmpty.setFixedHeight(20);
                    mPdfPCellEmpty.setColspan(3);
                    info_table.addCell(mPdfPCellEmpty);

                    PdfPCell mPdfPCellName = new PdfPCell(new Paragraph(name, setTextFont(18, Font.NORMAL, null)));
                    mPdfPCellName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mPdfPCellName.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mPdfPCellName.setBorderWidth(0);
                    mPdfPCellName.setColspan(3);
                    mPdfPCellName.setFixedHeight(40);
                    info_table.addCell(mPdfPCellName);


                    PdfPCell mPdfPCellDetectionTime = new PdfPCell(new Paragraph(detectionTime, setTextFont(20, Font.NORMAL, BaseColor.BLUE  )));
                    mPdfPCellDetectionTime.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mPdfPCellDetectionTime.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mPdfPCellDetectionTime.setBorderWidth(0.5f);
                    mPdfPCellDetectionTime.setColspan(3);
                    // The later call wins, so this cell has no border despite the 0.5 set just
                    // above.
                    mPdfPCellDetectionTime.setBorderWidth(0);
                    mPdfPCellDetectionTime.setFixedHeight(60);
                    info_table.addCell(mPdfPCellDetectionTime);

                    document.add(info_table);

                    //4.2.最低体温，最高体温
                    PdfPTable temp_info_table = new PdfPTable(2);
                    temp_info_table.setWidthPercentage(100);  //占满一行
                    temp_info_table.setTotalWidth(new float[]{1.0f, 1.0f});//重设列宽

                    PdfPCell mPdfPCellLowestTemp = new PdfPCell(new Paragraph(context.getString(R.string.min_temperature), setTextFont(18, Font.NORMAL, null)));  // 最低体温
                    mPdfPCellLowestTemp.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mPdfPCellLowestTemp.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mPdfPCellLowestTemp.setBorderWidth(0.5f);
                    mPdfPCellLowestTemp.setFixedHeight(40);
                    temp_info_table.addCell(mPdfPCellLowestTemp);

                    PdfPCell mPdfPCellHighestTemp = new PdfPCell(new Paragraph(context.getString(R.string.max_temperature), setTextFont(18, Font.NORMAL, null)));  // 最高体温
                    mPdfPCellHighestTemp.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mPdfPCellHighestTemp.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mPdfPCellHighestTemp.setBorderWidth(0.5f);
                    mPdfPCellHighestTemp.setFixedHeight(40);
                    temp_info_table.addCell(mPdfPCellHighestTemp);

                    PdfPCell mLowestTemp = new PdfPCell(new Paragraph(lowestTemp, setTextFont(18, Font.NORMAL, null)));
                    mLowestTemp.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mLowestTemp.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mLowestTemp.setBorderWidth(0.5f);
                    mLowestTemp.setFixedHeight(40);
                    temp_info_table.addCell(mLowestTemp);

                    PdfPCell mHighestTemp = new PdfPCell(new Paragraph(highestTemp, setTextFont(18, Font.NORMAL, null)));
                    mHighestTemp.setHorizontalAlignment(Element.ALIGN_CENTER);
                    mHighestTemp.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    mHighestTemp.setBorderWidth(0.5f);
                    mHighestTemp.setFixedHeight(40);
                    temp_info_table.addCell(mHighestTemp);

                    document.add(temp_info_table);

                    // The bitmap is converted to bytes so iText can decode it. scaleToFit keeps
                    // the aspect ratio and scales in either direction until the image fits the A4
                    // rectangle.
                    Image image = Image.getInstance(ImageUtils.getBytesArrayByBitmap(mBitmap));
                    // 调整图片大小：
                    image.scaleToFit(new Rectangle(PageSize.A4));// 缩放到不超过 A4纸大小
                    document.add(image);

                    // Closing the document writes the rest of the PDF to the stream; the stream is
                    // flushed and closed only after that.
                    document.close();//关闭document
                    fos.flush();
                    fos.close();

                    // This is posted only after document.close() has written the whole file, so
                    // the sharing step never sees a partial PDF. A caught exception posts
                    // PDF_SAVE_FAIL instead.
                    MyHandlerUtils.handSendStringMsg(myHandler, PDF_SAVE_RESULT, "");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // All three catch paths post the same code with the localized prefix plus the
                    // exception text, so the handler treats every failure the same way.
                    MyHandlerUtils.handSendStringMsg(myHandler, PDF_SAVE_FAIL, context.getString(R.string.create_pdf_faile) + e.getMessage());
                } catch (DocumentException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler, PDF_SAVE_FAIL, context.getString(R.string.create_pdf_faile) + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler, PDF_SAVE_FAIL, context.getString(R.string.create_pdf_faile) + e.getMessage());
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
        }).start();
    }
    //pdf字体设置
    public Font setTextFont(float font_size, int font_style, BaseColor font_base_color){
        // A new BaseFont is created on each call, and every cell calls this method once.
        Font normalFont = null;
        try {
            BaseFont bfChinese;
            // On a Chinese system it uses iText's STSong-Light font with the UniGB-UCS2-H encoding
            // for Chinese text; otherwise createFont() gives iText's default Helvetica font.
            if(PhoneUtils.isChineseSystem(mContext)){
                bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            }else{
                bfChinese = BaseFont.createFont();
            }

            normalFont = new Font(bfChinese, font_size, font_style);
            // With a null colour the font keeps iText's default colour.
            if(font_base_color!=null){
                normalFont.setColor(font_base_color);
            }

            /**
             * Font.NORMAL   常规效果
             * Font.BOLD     加粗体
             * Font.ITALIC   斜体
             * Font.UNDERLINE
             */
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null if either exception was caught, since normalFont is only assigned after the
        // base font is created.
        return  normalFont;
    }

    /**
     * Codes: 1 closes the loading dialog, 2 and 3 are the detail results, 10 and 11 are the start
     * and end of PDF generation, 12 its failure.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){


                // Dismissal is requested by posting code 1 rather than done directly, so it
                // happens on a later turn of the loop, before or after the toast.
                case 3: // 获取温度明细失败,获取温度明细错误,获取温度明细onError
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, ""); //关闭对话框
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString()); //显示Toast,显示异常
                    break;
                case 2: // 获取温度明细成功
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, ""); //关闭对话框
                    // Requests dismissal first, then fills the views from the result text on this
                    // same main-thread turn.
                    analyzeJson(msg.obj.toString());
                    break;

                case 1: // 关闭对话框
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;

                // The dialog stays up until PDF_SAVE_RESULT or PDF_SAVE_FAIL arrives.
                case PDF_SAVE_START: // 开始生成pdf
                    if (!createPdfDialog.isShowing() && createPdfDialog!=null){
                        createPdfDialog.show();
                    }
                    break;
                case PDF_SAVE_RESULT: // 生成pdf结果   --分享pdf文件
                    if(createPdfDialog!=null && createPdfDialog.isShowing()){
                        createPdfDialog.dismiss();
                    }
                    // The path is rebuilt from the same two fields that turnToPdf used, so it
                    // points at the file just written as long as those fields are unchanged.
                    sharePdfFile(mContext, savePath+pdfFileName);
                    break;
                case PDF_SAVE_FAIL: // 生成pdf失败
                    if(createPdfDialog!=null && createPdfDialog.isShowing()){
                        createPdfDialog.dismiss();
                    }
                    // The message carries the localized failure prefix plus the exception text and
                    // is shown as a centered toast.
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
            }
        }
    }
}
