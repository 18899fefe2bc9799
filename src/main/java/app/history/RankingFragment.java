/*
 * Builds a ranking screen from two sources of speed data. When the activity is created, a
 * background thread downloads eight XML feeds from the application's server one after another and
 * parses each into fields of this fragment. It then posts a message to RefreshHandler, which
 * copies those fields into TextViews on the thread that created the handler. Separately,
 * updateAverages totals the locally stored measurement history by line type, and updateTextViews
 * shows those totals on resume and whenever the page is shown. onCreate must run before everything
 * else because it sets activity, which every later step reads. Touches on five link views open
 * external pages.
 */
package app.history;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvivel.speedtest.AppSettings;
import com.lanvivel.speedtest.BannerBinder;
import com.lanvivel.speedtest.BannerParser;
import com.lanvivel.speedtest.R;
import com.lanvivel.speedtest.SpeedTestApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RankingFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {	
	private BannerBinder bannerBinder;
	private AdView adView;
	/**
	 * Set in onCreate and stays null if onCreate found no activity; views are looked up through it
	 * rather than through the fragment's own view.
	 */
	private Activity activity;
	/**
	 * Written by parseMobileAverages as text with two decimals; for example, a server value of
	 * 52340000 becomes "52.34". Stays empty until that feed loads.
	 */
	private String mobileUploadAvg = "";
	private String mobileDownloadAvg = "";
	/**
	 * Written by parseCarrierDownloadUpload in the same two-decimal form.
	 */
	private String typeTwoUploadAvg = "";
	private String typeTwoDownloadAvg = "";
	/**
	 * Written by parseModelRankingAlt from the first three model entries of its feed, in feed
	 * order.
	 */
	private String rank1Name = "";
	private String rank1DownloadAvg = "";
	private String rank1Carrier = "";
	private String rank2Name = "";
	private String rank2DownloadAvg = "";
	private String rank2Carrier = "";
	private String rank3Name = "";
	private String rank3DownloadAvg = "";
	private String rank3Carrier = "";
	/**
	 * Written by parseTypeThreeAverages in the same two-decimal form.
	 */
	private String typeThreeUploadAvg = "";
	private String typeThreeDownloadAvg = "";
	/**
	 * Written by parseModelRanking from the first three entries of its feed, in feed order.
	 */
	private String modelName1 = "";
	private String modelCarrier1 = "";
	private String modelDownload1 = "";
	private String modelName2 = "";
	private String modelCarrier2 = "";
	private String modelDownload2 = "";
	private String modelName3 = "";
	private String modelCarrier3 = "";
	private String modelDownload3 = "";
	/**
	 * Written by parseWifiSpots from the three fastest valid spots. A place with no spot keeps
	 * whatever an earlier load wrote.
	 */
	private String topSpotSsid="";
	private String topSpotDownload="";
	private String topSpotCount="";
	
	private String secondSpotSsid="";
	private String secondSpotDownload="";
	private String secondSpotCount="";
	
	private String thirdSpotSsid="";
	private String thirdSpotDownload="";
	private String thirdSpotCount="";

	/**
	 * Has four slots, one per carrier. parseCarrierAverageRanking fills all three arrays and sorts
	 * them together by ascending download, so slot 3 holds the fastest carrier and the handler
	 * shows it first.
	 */
	private String[] carrierNames=new String[4];
	private Double[] carrierDownloadSpeeds=new Double[4];
	private Double[] carrierUploadSpeeds=new Double[4];
	/**
	 * Filled and sorted by parseCarrierSpeedsType2 in the same way, with the same four-slot
	 * layout.
	 */
	private String[] measureNames=new String[4];
	private Double[] measureDownloads=new Double[4];
	private Double[] measureUploads=new Double[4];
	/**
	 * Hold averages from local history, indexed 0 for the 5G labels, 1 for LTE and 2 for Wi-Fi.
	 * They start as dash placeholders in onActivityCreated.
	 */
	private String[] downloadTexts = new String[3];
	private String[] uploadTexts = new String[3];
	/**
	 * Holds the number of history records counted per index, using the same index scheme as
	 * downloadTexts.
	 */
	private int[] sampleCounts = new int[] { 0, 0, 0 };
	/**
	 * Server and history speeds are divided by this before display; for example, 123450000 becomes
	 * 123.45.
	 */
	private static int MEGA_DIVISOR=1000000;
	private List placeholderList=null;
	/**
	 * Filled by parseModelRankingAlt. Entry i of modelNames, modelDownloads and modelCarriers is
	 * read as one model.
	 */
	private List modelNames =new ArrayList(30);
	private List modelDownloads =new ArrayList(30);
	private List modelCarriers =new ArrayList(30);
	/**
	 * Filled by parseModelRanking, with the same parallel layout as the three lists above.
	 */
	private List modelNamesAlt =new ArrayList(30);
	private List modelCarriersAlt =new ArrayList(30);
	private List modelDownloadsAlt =new ArrayList(30);
	/**
	 * Holds only spots that passed isValid, sorted fastest first by parseWifiSpots.
	 */
	private List wifiSpots=new ArrayList();
	/**
	 * Created in onActivityCreated; updateAverages does nothing while this is still null.
	 */
	private MeasureHistoryDao historyStore=null;
	/**
	 * These two-slot arrays are reset to dashes and zero by resetPlaceholders.
	 */
	private String[] lastDownloadLabels=new String[2];
	private int[] lastDownloadCounts=new int[]{0,0};
	private int[] lastUploadCounts=new int[]{0,0};
	private String[] lastUploadLabels=new String[2];

	/**
	 * Receives one message when the background loads finish. It is set to null in onDestroyView so
	 * that a late-finishing thread posts nothing.
	 */
	RefreshHandler refreshHandler;
	private int pendingCount=0;
	private boolean pending=false;
	/**
	 * Created in onCreate, with its enabled flag tied to the shared settings.
	 */
	private XmlFileLoader bannerLoader;

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		// The fields this method uses, such as activity, must already be set by onCreate; if
		// onCreate returned early, activity is null and findViewById throws.
		super.onActivityCreated(savedInstance);
		// Only these five views get this fragment as their touch listener; onTouch maps each of
		// their ids to a link.
		activity.findViewById(R.id.d_up).setOnTouchListener(this);
		activity.findViewById(R.id.dl_fipw).setOnTouchListener(this);
		activity.findViewById(R.id.dl_home).setOnTouchListener(this);
		activity.findViewById(R.id.dl_maw).setOnTouchListener(this);
		activity.findViewById(R.id.dl_maw1).setOnTouchListener(this);
		// Dashes are shown until updateAverages replaces them with computed averages or "0.00".
		String[] placeholders = { "- - -", "- - -", "- - -" };
		for (int i = 0; i <= 2; i++) {
			downloadTexts[i] = placeholders[i];
			uploadTexts[i] = placeholders[i];
		}
		// Built here rather than in onCreate, so updateAverages returns early for any resume that
		// happens before this runs.
		this.historyStore = new MeasureHistoryDao(this.activity);
		// The handler is created on the calling thread, so its messages run on that thread's
		// looper, where views may be changed.
		this.refreshHandler = new RefreshHandler();
		// Network reads cannot run on the main thread, so all feeds load in sequence on a new
		// thread. Each parser catches its own XML and I/O errors, so a failed feed leaves its
		// fields unchanged and the next feed still loads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reaches the activity saved by onCreate through the static accessor.
					SpeedTestApplication application= (SpeedTestApplication)RankingFragment.getActivity(RankingFragment.this).getApplication();
					String url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobileAverage.php?type=1")
					.toString();
					// The type=1 average feed sets mobileDownloadAvg and mobileUploadAvg.
					parseMobileAverages(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobileAverage.php?type=2")
					.toString();
					// The type=2 average feed sets typeTwoDownloadAvg and typeTwoUploadAvg.
					parseCarrierDownloadUpload(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobileAverage.php?type=3")
					.toString();
					// The type=3 average feed sets typeThreeDownloadAvg and typeThreeUploadAvg.
					parseTypeThreeAverages(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobileRanking.php?type=1&day=30")
					.toString();
					// The type=1 model ranking fills the rank1 to rank3 fields.
					parseModelRankingAlt(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobileRanking.php?type=3&day=30")
					.toString();
					// The type=3 model ranking fills the modelName, modelCarrier and modelDownload
					// fields.
					parseModelRanking(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobile_CarrierAverage.php?type=1")
					.toString();
					// The type=1 carrier average fills and sorts the carrier arrays.
					parseCarrierAverageRanking(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobile_CarrierAverage.php?type=2")
					.toString();
					// The type=2 carrier average fills and sorts the measure arrays.
					parseCarrierSpeedsType2(url);
					url = new StringBuilder()
					.append(application.getServerUrl())
					.append("/cgi-bin/MeasureMobile_WiFiSpotRanking.php")
					.toString();
					parseWifiSpots(url);
				} catch (Exception e) {
					Log.e("RankingFragment", new StringBuilder()
							.append("onCreate initParameter exception=")
							.append(e.getMessage()).toString());
				}
				// The field is read once, so the null check and the send use the same reference.
				// After onDestroyView it is null and no refresh is posted.
				Handler handler = refreshHandler;
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}).start();

		// The banner ad loads with a default request and is paused, resumed and destroyed by the
		// matching lifecycle methods.
		adView = ((AdView) activity.findViewById(R.id.adView));
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adView.loadAd(adRequest);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates with a null root, so the layout is not attached to the container here.
		return inflater.inflate(R.layout.fragment_ranking, null);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves activity, bannerBinder and bannerLoader null.
		if (getActivity() == null) {
			return;
		}
		this.activity = getActivity();
		this.bannerBinder = new BannerBinder(this.activity, this);				
		SpeedTestApplication application= (SpeedTestApplication)activity.getApplication();
		AppSettings settings=application.getConfig();
		// Its loaded flag is stored in the shared settings object.
		this.bannerLoader = new XmlFileLoader (
				settings,
				application.getServerUrl()+application.getString(R.string.runautomeasure),
				application.getFileStreamPath(application.getString(R.string.fileLock)),
				new BannerParser(),
				settings.banners
		) {
			@Override
			protected boolean isEnabled() {
				return settings.bannersEnabled;
			}

			@Override
			protected void setEnabled(boolean loaded) {
				settings.bannersEnabled = loaded;
			}
		};
	}

	@Override
	public void onDestroy() {
		// Relies on adView set in onActivityCreated; the ad is released before the fragment's own
		// teardown.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the handler stops the background thread from posting into views that no longer
		// exist.
		this.refreshHandler = null;
	}
	
	@Override
	public void onDataLoadStarted() {
	}
	
	/**
	 * Reads the type=2 carrier feed. Only text inside a whole_country element counts. Each
	 * measure_up supplies the next carrier label by position plus an upload, each measure_down
	 * supplies the next download, and the three arrays are then sorted together by download.
	 */
	public void parseCarrierSpeedsType2(String url)
	  {     
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      // True between the opening and closing whole_country tags. Text elsewhere in the feed is
	      // ignored.
	      boolean inWholeCountry=false;
	      // Upload and download counts advance independently, so slot k pairs the k-th measure_up
	      // with the k-th measure_down; the feed must list both in the same carrier order.
	      int uploadCount=0;
	      int downloadCount=0;
	      int eventId = xmlPullParser.getEventType();
	      String tagName = "";
	      // The loop stops only at the end of the document.
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {        
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	            // tagName changes at both start and end tags, so text directly after a closing tag
	            // is matched against that closing tag's name.
	            tagName = xmlPullParser.getName();
	            if ("whole_country".equals(tagName))
	            {
	              inWholeCountry = true;
	            }
	            break;
	          case XmlPullParser.END_TAG:
	            tagName = xmlPullParser.getName();
	            if ("whole_country".equals(tagName))
	            {
	              inWholeCountry = false;
	            }
	            break;
	          case XmlPullParser.TEXT:
	            // Only carriage returns and line feeds are stripped; other whitespace stays in the
	            // value.
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            if (!inWholeCountry || v.length() <= 0)
	              break;

	            if ("measure_up".equals(tagName))
	            {
	              // The label depends only on position: the first measure_up gets label 0 and the
	              // fourth gets label 3. A fifth would index past the four slots and throw
	              // ArrayIndexOutOfBoundsException, which reaches the loading thread's catch.
	              if (uploadCount == 0)
	              {
	                measureNames[uploadCount] = "docomo";
	              }
	              if (uploadCount == 1)
	              {
	                measureNames[uploadCount] = "KDDI";
	              }
	              if (uploadCount == 2)
	              {
	                measureNames[uploadCount] = "SoftBank";
	              }
	              if (uploadCount == 3)
	              {
	                measureNames[uploadCount] = "Rakuten";
	              }
	              // For example, 8500000 becomes 8.5 and is kept as a Double; formatting happens
	              // later in the handler.
	              measureUploads[uploadCount] = Double.valueOf(v) / MEGA_DIVISOR;
	              ++uploadCount;
	            }
	            else if ("measure_down".equals(tagName))
	            {
	              measureDownloads[downloadCount] = Double.valueOf(v) / MEGA_DIVISOR;
	              ++downloadCount;
	            }
	            break;
	        }    
	        eventId = xmlPullParser.next();
	      }
	      
	      // Bubble sort by download speed, keeping names and uploads aligned.
	      for (int i = 0; i < measureDownloads.length - 1; i++)
	      {
	        for (int j = measureDownloads.length - 1; j > i; j--)
	        {
	          if (measureDownloads[j] < measureDownloads[j-1])
	          {
	            // Need to swap the entries
	            Double thisDownload = measureDownloads[j];
	            Double thisUpload = measureUploads[j];
	            String thisName = measureNames[j];

	            measureDownloads[j] = measureDownloads[j-1];
	            measureDownloads[j-1] = thisDownload;

	            measureUploads[j] = measureUploads[j-1];
	            measureUploads[j-1] = thisUpload;

	            measureNames[j] = measureNames[j-1];
	            measureNames[j-1] = thisName;
	          }
	        }
	      }
	      System.arraycopy(measureNames, 0, measureNames, 0, measureNames.length - 1);
	    }
	    catch (XmlPullParserException e)
	    {
	      // Parse and read errors are logged and swallowed, leaving any slots already written in
	      // place.
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("MainActivity", "XMLファイルの読み込みに失敗.");
	    }
	   }

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	
	/**
	 * Follows the same scheme as parseCarrierSpeedsType2 for the type=1 carrier-average feed,
	 * writing carrierNames, carrierUploadSpeeds and carrierDownloadSpeeds.
	 */
	public void parseCarrierAverageRanking(String url)
	  {
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
          // Kept separate for the same reason as in parseCarrierSpeedsType2: slot k pairs the k-th
          // upload with the k-th download.
          int downloadCount=0;
          int uploadCount=0;
	      boolean inWholeCountry=false;
	      int eventId = xmlPullParser.getEventType();
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	            tagName = xmlPullParser.getName();
	            if ("whole_country".equals(tagName))
	            {
	              inWholeCountry=true;
	            }
	            break;
	          case XmlPullParser.END_TAG:
	            tagName = xmlPullParser.getName();
	            if ("whole_country".equals(tagName))
	            {
	              inWholeCountry= false ;
	            }
	            break;
	          case XmlPullParser.TEXT:
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            // Values outside whole_country, such as regional entries, are skipped before any
	            // tag check.
	            if (inWholeCountry== false )
	              break;

	            if ((v.length() <= 0))
	              break;
	            	              
	            if ("measure_up".equals(tagName))
	            {
	              // Labels follow the order of measure_up elements only; a fifth element overflows
	              // the four-slot arrays.
	              if (uploadCount == 0)
	              {
	                carrierNames[uploadCount] = "docomo";
	              }
	              if (uploadCount == 1)
	              {
	                carrierNames[uploadCount] = "KDDI";
	              }
	              if (uploadCount == 2)
	              {
	                carrierNames[uploadCount] = "SoftBank";
	              }
	              if (uploadCount == 3)
	              {
	                carrierNames[uploadCount] = "Rakuten";
	              }	                
	              // For example, 12000000 becomes 12.0.
	              carrierUploadSpeeds[uploadCount] = Double.valueOf(v) / MEGA_DIVISOR; 
	              ++uploadCount;
	            }
	            else if ("measure_down".equals(tagName))
	            {
	              carrierDownloadSpeeds[downloadCount] = Double.valueOf(v) / MEGA_DIVISOR;
	              ++downloadCount; 
	            }
	            break;
	        }
	        
	        eventId = xmlPullParser.next();
	      }
		 	    	      
		      // Bubble sort by download speed, keeping names and uploads aligned.
		      for (int i = 0; i < carrierDownloadSpeeds.length - 1; i++)
		      {
		        for (int j = carrierDownloadSpeeds.length - 1; j > i; j--)
		        {
		          if (carrierDownloadSpeeds[j] < carrierDownloadSpeeds[j-1])
		          {
		            // Need to swap the entries
		            Double thisDownload = carrierDownloadSpeeds[j];
		            Double thisUpload = carrierUploadSpeeds[j];
		            String thisName = carrierNames[j];

		            carrierDownloadSpeeds[j] = carrierDownloadSpeeds[j-1];
		            carrierDownloadSpeeds[j-1] = thisDownload;

		            carrierUploadSpeeds[j] = carrierUploadSpeeds[j-1];
		            carrierUploadSpeeds[j-1] = thisUpload;

		            carrierNames[j] = carrierNames[j-1];
		            carrierNames[j-1] = thisName;
		          }
		        }
		      }
              
           for (int i = 0; i < 4; i++) { 
          	 carrierDownloadSpeeds[i]=carrierDownloadSpeeds[i];
	         carrierUploadSpeeds[i]=carrierUploadSpeeds[i]; 
	 		carrierNames[i]=carrierNames[i]; 
	 	  }

	    }
	    catch (XmlPullParserException e)
	    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("MainActivity", "XMLファイルの読み込みに失敗.");
	    }
	  }

	/**
	 * Keeps the measure_down and measure_up text of the type=3 feed, divided by MEGA_DIVISOR and
	 * formatted to two decimals. If the feed has several such elements, the last one wins.
	 */
	public void parseTypeThreeAverages(String url)
	  {
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
	     
	      int eventId = xmlPullParser.getEventType();
	     
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	        	  // tagName is only set at start tags, so text that follows a closing tag is still
	        	  // attributed to the last opened tag.
	        	  tagName = xmlPullParser.getName();
	        	  break;
	     
	          case XmlPullParser.TEXT:
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            if ((v.length() <= 0))
	              break;
	             
	            // 平均DL速度を表示.
	            if ("measure_down".equals(tagName))
	            {
	              // String.format without a locale uses the device's default decimal separator,
	              // whereas updateAverages pins Locale.US.
	              typeThreeDownloadAvg=String.format("%.2f", Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            else if ("measure_up".equals(tagName))
	            {
	              typeThreeUploadAvg=String.format("%.2f",Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            break;
	        }
	        
	        eventId = xmlPullParser.next();
	      }
	    }
	    catch (XmlPullParserException e)
	    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	    }
	  }

	/**
	 * Same parsing as parseTypeThreeAverages, for the type=1 feed, writing mobileDownloadAvg and
	 * mobileUploadAvg.
	 */
	public void parseMobileAverages(String url)
	  {	  
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
	      int eventId = xmlPullParser.getEventType();
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {	         
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	            tagName = xmlPullParser.getName();
	            break;
	     
	          case XmlPullParser.TEXT:
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            if ((v.length() <= 0))
	              break;
	            // 平均DL速度を表示.
	            if ("measure_down".equals(tagName))
	            {
	              // For example, 52345000 becomes 52.345 and is shown as "52.35" after rounding to
	              // two decimals.
	              mobileDownloadAvg=String.format("%.2f", Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            else if ("measure_up".equals(tagName))
	            {
	              mobileUploadAvg=String.format("%.2f",Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            break;
	        }	         
	        
	        eventId = xmlPullParser.next();
	      }  
	    }
	    catch (XmlPullParserException e)
	    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	    }
	  }
	  
	/**
	 * Collects model_name, measure_down and carrier texts into three parallel lists. It then
	 * copies the first three entries, in feed order without sorting, into modelName1 to
	 * modelName3, modelCarrier1 to modelCarrier3 and modelDownload1 to modelDownload3.
	 */
	public void parseModelRanking(String url)
	{
	  try (InputStream in = new URL(url).openConnection().getInputStream())
	  {
	    XmlPullParser xmlPullParser = Xml.newPullParser();
	    xmlPullParser.setInput(in, "UTF-8");
	    String tagName = "";
	    int eventId = xmlPullParser.getEventType();
	    // Clearing first means a repeated call ranks only its own download.
	    modelNamesAlt.clear(); modelDownloadsAlt.clear(); modelCarriersAlt.clear();
	    
	    while (eventId != XmlPullParser.END_DOCUMENT)
	    {
	      switch (eventId)
	      {
	        case XmlPullParser.START_TAG:
	          tagName = xmlPullParser.getName();
	          break;
	          
	        case XmlPullParser.TEXT:
	          String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	          if ((v.length() <= 0))
	            break;
	          
	          // Each matched value is appended and the switch is left at once; text under any
	          // other tag is dropped.
	          if ("model_name".equals(tagName))
	          {
	            modelNamesAlt.add(v);
	            break;
	          }
	          if ("measure_down".equals(tagName))
	          {
	            // Stored as a Double already divided by MEGA_DIVISOR, so only formatting remains.
	            modelDownloadsAlt.add(Double.valueOf(v) / MEGA_DIVISOR);
	            break;
	          }
	          if (!("carrier".equals(tagName)))
	            break;
	          modelCarriersAlt.add(v);
	          break;
	      }
	      
	      eventId = xmlPullParser.next();
	    }
	    // rank runs from 1 to 3 and i is the matching list index. With only two names, the third
	    // set of fields keeps its earlier values. A carrier or download list shorter than the name
	    // list makes get(i) throw IndexOutOfBoundsException.
	    int rank = 1;
	    int i = 0;
        for (Iterator iterator = modelNamesAlt.iterator(); iterator.hasNext();)
        {
          String str = (String)iterator.next();
       	  if (rank > 3)
              break;
          if (rank == 1) {
            modelName1 = str;
            modelCarrier1 = ((String)modelCarriersAlt.get(i));
            // For example, 123.456 is shown as "123.46".
            modelDownload1 = String.format("%.2f", modelDownloadsAlt.get(i));
          } else {                  
          
            if (rank == 2) {
              modelName2 = str;
              modelCarrier2 = ((String)modelCarriersAlt.get(i));
              modelDownload2 = String.format("%.2f", modelDownloadsAlt.get(i));
            } else {                  
          
            if (rank == 3) {
              modelName3 = str;
              modelCarrier3 = ((String)modelCarriersAlt.get(i));
              modelDownload3 = String.format("%.2f", modelDownloadsAlt.get(i));
            }}}
          rank++; i++;
        }          
	  }
	  catch (XmlPullParserException e)
	  {
	    Log.e("RankingFragment", "XMLの解析失敗.");
	  }
	  catch (IOException e)
	  {
	    Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	  }

	}

	  /**
	   * Same parsing as parseModelRanking, for the type=1 feed, filling modelNames, modelDownloads
	   * and modelCarriers and copying the first three into the rank1 to rank3 fields.
	   */
	  public void parseModelRankingAlt(String url)
	  {
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
	      int eventId = xmlPullParser.getEventType();
	      modelNames.clear(); modelDownloads.clear(); modelCarriers.clear();
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	            tagName = xmlPullParser.getName();
	            break;
	          case XmlPullParser.TEXT:
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            if ((v.length() <= 0))
	              break;
	            
	            if ("model_name".equals(tagName))
	            {
	              modelNames.add(v);
	              break;
	            }
	            if ("measure_down".equals(tagName))
	            {
	              modelDownloads.add(Double.valueOf(v) / MEGA_DIVISOR);
	              break;
	            }
	            if (!("carrier".equals(tagName)))
	              break;
	            modelCarriers.add(v);
	            break;
	        
	          default:            
	        }
	        
	        eventId = xmlPullParser.next();
	   }
	      int rank = 1;
	      int i = 0;
	      // The lists are cleared before each parse, so a second call ranks only its own load.
	      for (Iterator iterator = modelNames.iterator(); iterator.hasNext();)
	      {
	        String str = (String)iterator.next();
	        // Entries past the third are parsed but never shown.
	        if (rank > 3)
	            break;
	        if (rank == 1) {
	          rank1Name = str;
	          // For example, 87.5 is shown as "87.50".
	          rank1DownloadAvg = String.format("%.2f", modelDownloads.get(i));
	          rank1Carrier = ((String)modelCarriers.get(i));
	        } else {                        
	        if (rank == 2) {
	          rank2Name = str;
	          rank2DownloadAvg = String.format("%.2f", modelDownloads.get(i));
	          rank2Carrier = ((String)modelCarriers.get(i));
	        } else {                        
	                    
	        if (rank == 3) {
	          rank3Name = str;
	          rank3DownloadAvg = String.format("%.2f", modelDownloads.get(i));
	          rank3Carrier = ((String)modelCarriers.get(i));
	        }}}
	        rank++; i++;
	      }
	    }
	    catch (XmlPullParserException e)
	    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	    }

	  }
	  
	/**
	 * Recomputes the local averages, writes them to the views and resets the last-value
	 * placeholders. adView must already be set, which requires onActivityCreated to have run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume(); 
	    updateAverages();
	    updateTextViews();
	    resetPlaceholders();
	}

	@Override
	public void onPageShown() {
		// Same refresh as onResume, but the last-value placeholders are left as they are.
		updateAverages();
		updateTextViews();
	}

	@Override
	public void onPagesPaused() {
		// Only the last-value arrays are reset; the averages stay until the page is next shown.
		resetPlaceholders();
	}
	
	@Override
	public void onDataLoadFinished() {
	}

	/* 月間5Gランキング */
	public void openMonthlyRanking() {
		// Starts ACTION_VIEW with a fixed page. Any failure, such as no app able to handle the
		// intent, is logged and ignored, so the screen stays put.
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://measure.example/ranking/detail/yes-fastest-5g#monthly")));
		} catch (Exception e) {
			Log.e("RankingFragment", "Error");
		}
	}
	/* スピードホーム */
	public void openSpeedHome() {
		// Same ACTION_VIEW pattern as openMonthlyRanking, with the same logging on failure.
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://measure.example/")));
		} catch (Exception e) {
			Log.e("RankingFragment", "Error");
		}
	}
	
   /* 月間スマホ速度ランキング */
	public void openMobileRanking() {
		// Same ACTION_VIEW pattern, with the same logging on failure.
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://measure.example/ranking/detail/yes-fastest-mobile#monthly")));
		} catch (Exception e) {
			Log.e("RankingFragment", "Error");
		}
	}
	
   /* 月間Wi-Fiスポットランキング */
	public void openWifiRanking() {
		// Same ACTION_VIEW pattern, with the same logging on failure.
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://measure.example/ranking/detail/month-wifi-spot#monthly")));
		} catch (Exception e) {
			Log.e("RankingFragment", "Error");
		}
	}

	/**
	 * Same parsing as parseMobileAverages, for the type=2 average feed, writing typeTwoDownloadAvg
	 * and typeTwoUploadAvg.
	 */
	public void parseCarrierDownloadUpload(String url)
	  {	  
	    try (InputStream in = new URL(url).openConnection().getInputStream())
	    {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
	      int eventId = xmlPullParser.getEventType();
	      while (eventId != XmlPullParser.END_DOCUMENT)
	      {
	        switch (eventId)
	        {
	          case XmlPullParser.START_TAG:
	        	  tagName = xmlPullParser.getName();
	            break;
	    
	          case XmlPullParser.TEXT:
	            String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	            if ((v.length() <= 0))
	              break;
	              
	            // 平均DL速度を表示.
	            if ("measure_down".equals(tagName))
	            {
	              // For example, 30100000 becomes "30.10".
	              typeTwoDownloadAvg=String.format("%.2f", Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            else if ("measure_up".equals(tagName))
	            {
	              typeTwoUploadAvg=String.format("%.2f",Double.valueOf(v)/ MEGA_DIVISOR);
	            }
	            break;
	        }
	        
	        eventId = xmlPullParser.next();
	      }
	  
	      }
	    catch (XmlPullParserException e)
	    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    }
	    catch (IOException e)
	    {
	      Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	    }
	  }

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A link opens once per tap, on release. Every touch is consumed because the method
		// returns true.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			// Each link id maps to one opener; dl_fipw and dl_maw1 share the same page.
			switch (view.getId()) {
			case R.id.d_up:
				openMobileRanking();
				return true;
				
			case R.id.dl_maw:
				openMonthlyRanking();
				return true;
				
			case R.id.dl_fipw:
			case R.id.dl_maw1:
				openSpeedHome();
				return true;
                
			case R.id.dl_home:
				openWifiRanking();
				return true;

			// These views open another page of the app.
			case R.id.ranking_local_5g_label:
			// These three ids break out of the switch instead of returning, which leads to the
			// navigation call below.
			case R.id.ranking_local_lte_label:
			case R.id.ranking_local_wifi_label:
				break;

			// Any other id is consumed without action.
			default:
				return true;
			}

			// Only the three label ids reach this call; every other case has already returned.
			Navigator.navigate(this.getParentFragmentManager(), view.getId());
		}
		return true;
	}

	/**
	 * Builds a WifiSpot for each item element, keeps those passing isValid, sorts them by download
	 * from fastest to slowest, and copies the top three into the spot fields as text.
	 */
	public void parseWifiSpots(String url)
	  {
	    try (InputStream in = new URL(url).openConnection().getInputStream()) {
	      XmlPullParser xmlPullParser = Xml.newPullParser();
	      xmlPullParser.setInput(in, "UTF-8");
	      String tagName = "";
	      int eventId = xmlPullParser.getEventType();
	 
	      // Non-null only between an opening and closing item tag, which limits where text is
	      // stored.
	      WifiSpot spot=null;
	      // Cleared first so spots from an earlier load are not ranked again.
	      wifiSpots.clear();
	      
	      while (eventId != XmlPullParser.END_DOCUMENT) {
	        switch (eventId) {
	        case XmlPullParser.START_TAG:
	          tagName = xmlPullParser.getName();
	          if("item".equals(tagName))
	        	  spot=new WifiSpot();
	          break;
	        case XmlPullParser.END_TAG:
	          tagName = xmlPullParser.getName();
	          if("item".equals(tagName))
	          {
	        	  // A spot missing a download, missing a count, or with fewer than 20 measurements
	        	  // is dropped here.
	        	  if((spot!=null)&& spot.isValid())
	        	  {
	        	    wifiSpots.add(spot);
	        	  }
	        	  spot=null;
	          }
	          break;
	        case XmlPullParser.TEXT:
	        	String v = xmlPullParser.getText().replace("\r", "").replace("\n", "");
	        	// Empty text, and text outside any item, leaves every spot unchanged.
	        	if((v.length() <= 0)|| (spot==null))
	      		{
	      		}
	        	else if ("measure_down".equals(tagName)) {
	        		spot.setDownload(v);
	            }
	            else if("measure_up".equals(tagName))
	        	{
	            	spot.setUpload(v);
	        	}
	            else if("ssid".equals(tagName))
	            {
	            	spot.setSsid(v);
	            }          
	            else if("count".equals(tagName))
	            {
	            	// Bad count text leaves count null, and isValid later rejects the spot.
	            	spot.setCount(v);
	            }          
	          break;
	        }
	        
	        eventId = xmlPullParser.next();
	      }
	      // Reversing the ascending comparator gives descending download order, for example 95.2,
	      // 80.1, 12.0. Every listed spot passed isValid, so no null download reaches the
	      // comparator.
	      Collections.sort(wifiSpots, Collections.reverseOrder(new WifiSpot.SpeedComparator()));
	      
	         spot = wifiSpots.size()>0? (WifiSpot)wifiSpots.get(0):null;
	           
	          // With fewer than three valid spots the copy ends early, and lower places keep what
	          // an earlier load wrote, which is empty at first.
	          if (spot == null)
	            return;
	         
	         // Text comes from WifiSpot's formatters, so a download of 45670000 appears as
	         // "45.67".
	         topSpotSsid=spot.getSsid();
	         topSpotCount =spot.getCountText();
	         topSpotDownload=spot.getDownloadText();
	 
	          spot = wifiSpots.size()>1? (WifiSpot)wifiSpots.get(1):null;
		           
		          if (spot == null)
		            return;
		         
		          secondSpotSsid=spot.getSsid();
		          secondSpotCount =spot.getCountText();
		          secondSpotDownload=spot.getDownloadText();
		 
		          spot = wifiSpots.size()>2? (WifiSpot)wifiSpots.get(2):null;
			           
			          if (spot == null)
			            return;
			         
			          thirdSpotSsid=spot.getSsid();
			          thirdSpotCount =spot.getCountText();
			          thirdSpotDownload=spot.getDownloadText();
	    }  catch (XmlPullParserException e)    {
	      Log.e("RankingFragment", "XMLの解析失敗.");
	    } catch (IOException e)    {
	      Log.e("RankingFragment", "XMLファイルの読み込みに失敗.");
	    }
	 
	  }
	
	  /**
	   * Holds one item of the Wi-Fi spot feed as parsed values; each field stays null until its
	   * text parses.
	   */
	  private static class WifiSpot {
		private String ssid = null;
		
		private Integer count = null;
		
		private Double download = null;
		
		private Double upload = null;

		public WifiSpot() {
		}

		public String getCountText() {
			// String.valueOf on a null Integer gives "null", but listed spots always have a count
			// because isValid requires one.
			return String.valueOf(count);
		}

		public Double getDownload() {
			return download;
		}

		public String getDownloadText() {
			// Unboxes download, so it needs a non-null value; for example, 45670000 divided by
			// 1000000 gives "45.67".
			return String.format("%.2f", download / getMegaDivisor());
		}

		public String getSsid() {
			return ssid;
		}

		// Only spots with a download average and at least 20 measurements are ranked.
		public boolean isValid() {
			return (count != null) && (download != null) && (count >= 20);
		}

		public void setCount(String value) {
			// Text that is not a whole number leaves count at its previous value, null for a new
			// spot.
			try {
				count = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				return;
			}
		}

		public void setDownload(String value) {
			// Text that is not a number leaves download unset, so isValid rejects the spot.
			try {
				download = Double.valueOf(value);
			} catch (NumberFormatException e) {
				return;
			}
		}

		public void setSsid(String value) {
			ssid = value;
		}

		public void setUpload(String value) {
			// The upload is stored only for toString and plays no part in validity or order.
			try {
				upload = Double.valueOf(value);
			} catch (NumberFormatException e) {
				return;
			}
		}

		@Override
		public String toString() {
			// Null fields print as empty text instead of "null".
			return String.format("name: %s count:%s downSpeedAvg:%s upSpeedAvg:%s", new Object[] { ssid==null?"":ssid, count==null?"":count,
					download==null?"":download, upload==null?"":upload });
		}

		
		/**
		 * Orders spots by download, ascending; parseWifiSpots reverses it to put the fastest
		 * first.
		 */
		private static class SpeedComparator implements Comparator {
           public int compareSpeed(WifiSpot wifiSpot, WifiSpot wifiSpot1) {
				
				Double double1 = wifiSpot.getDownload();
				Double double2 = wifiSpot1.getDownload();
				// A non-null first value uses Double.compareTo. When the first is null, two nulls
				// compare equal; otherwise the result comes from calling compareTo on the second
				// value.
				return (double1 != null) ? double1
						.compareTo(double2) : ((double1 == double2) ? 0
						: double2.compareTo(double1));
			}

			@Override
			public int compare(Object o, Object o1) {
				// Casts both arguments, so the list must hold only WifiSpot objects.
				return compareSpeed((WifiSpot)o, (WifiSpot)o1
				);
			}
		}
	}

	private void resetPlaceholders() {
		// Both of the two slots of each last-value array go back to a dash label and a zero count.
		for (int i = 0; i <= 1; i++) {
			this.lastDownloadLabels[i] = "- - -";
			this.lastDownloadCounts[i] = 0;
			this.lastUploadCounts[i] = 0;
			this.lastUploadLabels[i] = "- - -";
		}
	}
	
	/**
	 * Static accessor that lets the loading thread and RefreshHandler read the activity set in
	 * onCreate.
	 */
	static Activity getActivity(RankingFragment fragment) {
		return fragment.activity;
	}

	/**
	 * Groups every stored measurement by line-type label, sums download and upload speeds per
	 * group, and stores the count and the mean, divided by MEGA_DIVISOR, as two-decimal text.
	 */
	private void updateAverages() {
		if (this.historyStore == null) {
		   return;
		}
		final List<MeasureRecord> history=this.historyStore.getAllMeasureHistory();
		// Totals are long so that many records can be summed; each index matches sampleCounts and
		// the text arrays.
		long[] downloadTotals = new long[] { 0L, 0L, 0L };
		long[] uploadTotals = new long[] { 0L, 0L, 0L };
		// Counts restart at zero on every call, so repeated resumes recount the history instead of
		// adding to it.
		this.sampleCounts[0] = 0;
		this.sampleCounts[1] = 0;
		this.sampleCounts[2] = 0;
		Iterator iterator = history.iterator();
		while (iterator.hasNext()) {
			MeasureRecord record = (MeasureRecord) iterator.next();
			int index = 0;
		
		    	String lineType=record.getLineTypeLabel();
		    	// A switch on a String throws NullPointerException if the label is null.
		    	switch(lineType) {
		    		case "5G":
		    		case "5G(LTE)":
		    		index = 0;
		    	    break;
		    	    case "LTE":
		    	    index = 1;
		    	    break;  
		    	    case "Wi-Fi":
		    	    index = 2;
		    	    break;
		    	    default:
		    	    // Records with any other label are skipped entirely; continue moves on to the
		    	    // next record.
		    	    continue;
			     }
		    
			this.sampleCounts[index] = (1 + this.sampleCounts[index]);
			downloadTotals[index] += record.getDownSpeed();
			uploadTotals[index] += record.getUpSpeed();
		}
		for (int i = 0; i <= 2; i++) {
			int j = this.sampleCounts[i];
			// A group with no records shows "0.00" rather than dividing by zero.
			if (j == 0) {
				this.downloadTexts[i] = "0.00";
				this.uploadTexts[i] = "0.00"; 
			} else {
				// This is long division, so any remainder is dropped before conversion. For
				// example, LTE downloads of 30000000 and 20000000 total 50000000; divided by 2
				// that is 25000000, shown as "25.00".
				Double downloadAvg = Double.valueOf(downloadTotals[i] / j);
				this.downloadTexts[i] = String.format(Locale.US, "%.2f", downloadAvg / MEGA_DIVISOR);
				Double uploadAvg = Double.valueOf(uploadTotals[i] / this.sampleCounts[i]);
				this.uploadTexts[i] = String.format(Locale.US, "%.2f", uploadAvg / MEGA_DIVISOR);
			}
		}
	}

	/**
	 * Returns the array itself, so the caller sees whatever the loading thread writes later.
	 */
	static String[] getCarrierNames(RankingFragment fragment)
	{
		return fragment.carrierNames;
	}

	private void updateTextViews() {
		// Views are looked up on the activity, so the layout must be attached. isDetached can stop the
		// update before it starts.
		if ((this.activity == null) || (isDetached()))
			return;
		// No findViewById result is null-checked, so the layout must contain all nine ids. Index 0
		// goes to the type3_lte views, index 1 to type3_3g and index 2 to type3_wifi.
		TextView fiveGDownloadView = (TextView) this.activity.findViewById(R.id.type3_lte_downavg_mbps);
		fiveGDownloadView.setText(this.downloadTexts[0]);
		TextView fiveGUploadView = (TextView) this.activity.findViewById(R.id.type3_lte_upavg_mbps);
		fiveGUploadView.setText(this.uploadTexts[0]);
		TextView lteDownloadView = (TextView) this.activity.findViewById(R.id.type3_3g_downavg_mbps);
		lteDownloadView.setText(this.downloadTexts[1]);
		TextView lteUploadView = (TextView) this.activity.findViewById(R.id.type3_3g_upavg_mbps);
		lteUploadView.setText(this.uploadTexts[1]);
		TextView wifiDownloadView = (TextView) this.activity.findViewById(R.id.type3_wifi_downavg_mbps);
		wifiDownloadView.setText(this.downloadTexts[2]);
		TextView wifiUploadView = (TextView) this.activity.findViewById(R.id.type3_wifi_upavg_mbps);
		wifiUploadView.setText(this.uploadTexts[2]);
		TextView fiveGCountView = (TextView) this.activity.findViewById(R.id.type3_lte_count);
		// Counts are shown as plain integers, e.g. "3".
		fiveGCountView.setText(String.valueOf(this.sampleCounts[0]));
		TextView lteCountView = (TextView) this.activity.findViewById(R.id.type3_3g_count);
		lteCountView.setText(String.valueOf(this.sampleCounts[1]));
		TextView wifiCountView = (TextView) this.activity.findViewById(R.id.type3_wifi_count);
		wifiCountView.setText(String.valueOf(this.sampleCounts[2]));
	}
	
	static String[] getMeasureNames(RankingFragment fragment)
	{
		return fragment.measureNames;
	}
	
	static String getTypeThreeUploadAvg(RankingFragment fragment)
	{
		return fragment.typeThreeUploadAvg;
	}
	static String getTypeThreeDownloadAvg(RankingFragment fragment)
	{
		return fragment.typeThreeDownloadAvg;
	}
	static String getMobileDownloadAvg(RankingFragment fragment)
	{
		return fragment.mobileDownloadAvg;
	}
	static String getMobileUploadAvg(RankingFragment fragment)
	{
		return fragment.mobileUploadAvg;
	}
	static Double[] getCarrierDownloadSpeeds(RankingFragment fragment)
	{
		return fragment.carrierDownloadSpeeds;
	}
	static Double[] getMeasureDownloads(RankingFragment fragment)
	{
		return fragment.measureDownloads;
	}
	static Double[] getCarrierUploadSpeeds(RankingFragment fragment)
	{
		return fragment.carrierUploadSpeeds;
	}
	static Double[] getMeasureUploads(RankingFragment fragment)
	{
		return fragment.measureUploads;
	}
	static String getTypeTwoDownloadAvg(RankingFragment fragment)
	{
		return fragment.typeTwoDownloadAvg;
	}
	static String getTypeTwoUploadAvg(RankingFragment fragment)
	{
		return fragment.typeTwoUploadAvg;
	}
	static String getRank1Carrier(RankingFragment fragment)
	{
		return fragment.rank1Carrier;
	}
	static String getRank2Carrier(RankingFragment fragment)
	{
		return fragment.rank2Carrier;
	}
	static String getRank3Carrier(RankingFragment fragment)
	{
		return fragment.rank3Carrier;
	}
	static String getModelCarrier1(RankingFragment fragment){
		return fragment.modelCarrier1;
	}
	static String getModelDownload1(RankingFragment fragment){
		return fragment.modelDownload1;
	}
	static String getModelDownload2(RankingFragment fragment){
		return fragment.modelDownload2;
	}
	static String getModelDownload3(RankingFragment fragment){
		return fragment.modelDownload3;
	}
	static String getModelCarrier3(RankingFragment fragment){
		return fragment.modelCarrier3;
	}
	static String getModelName1(RankingFragment fragment){
		return fragment.modelName1;
	}
	static String getModelName2(RankingFragment fragment){
		return fragment.modelName2;
	}
	static String getModelName3(RankingFragment fragment){
		return fragment.modelName3;
	}
	
	/**
	 * Handler that moves the downloaded ranking fields into the screen's TextViews once the
	 * background loads are done.
	 */
	public class RefreshHandler extends Handler {
		RefreshHandler() {
		}

		@Override
		public void handleMessage(Message message) {
			// Runs on the thread that created the handler, where views may be touched. Stops when
			// isDetached is true or the activity is gone; each view is null-checked because the layout may
			// not contain it.
			if((isDetached())|| (RankingFragment.getActivity(RankingFragment.this)==null))
			   return;
			TextView textView;
			// The first six views take the already formatted average text directly.
			textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.mobile_avg_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMobileDownloadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.mobile_avg_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMobileUploadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.type2_avg_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTypeTwoDownloadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.type2_avg_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTypeTwoUploadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.type3_wifitag_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTypeThreeDownloadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.type3_wifitag_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTypeThreeUploadAvg(RankingFragment.this));
		    
		    // Each name and carrier are joined with one space; with no data both are empty,
		    // leaving a single space.
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank1_monthmodel_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelName1(RankingFragment.this)+" "+RankingFragment.getModelCarrier1(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank2_monthmodel_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelName2(RankingFragment.this)+" "+RankingFragment.getModelCarrier2(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank3_monthmodel_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelName3(RankingFragment.this)+" "+RankingFragment.getModelCarrier3(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank1_monthmodel_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelDownload1(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank2_monthmodel_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelDownload2(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank3_monthmodel_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getModelDownload3(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank1_month_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank1Name(RankingFragment.this)+" "+RankingFragment.getRank1Carrier(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank2_month_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank2Name(RankingFragment.this)+" "+RankingFragment.getRank2Carrier(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank3_month_tv_1_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank3Name(RankingFragment.this)+" "+RankingFragment.getRank3Carrier(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank1_month_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank1DownloadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank2_month_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank2DownloadAvg(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank3_month_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getRank3DownloadAvg(RankingFragment.this));
		    
		    
		    // Carrier rows read the sorted arrays from index 3 down to 0, so the carrier_1 views
		    // get the fastest download.
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_1_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMeasureNames(RankingFragment.this)[3]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_1_downavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureDownloads(RankingFragment.this)[3]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_1_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureUploads(RankingFragment.this)[3]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_2_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMeasureNames(RankingFragment.this)[2]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_2_downavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureDownloads(RankingFragment.this)[2]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_2_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureUploads(RankingFragment.this)[2]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_3_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMeasureNames(RankingFragment.this)[1]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_3_downavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureDownloads(RankingFragment.this)[1]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_3_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureUploads(RankingFragment.this)[1]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_4_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getMeasureNames(RankingFragment.this)[0]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_4_downavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureDownloads(RankingFragment.this)[0]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.carrier_4_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getMeasureUploads(RankingFragment.this)[0]));
		    
		    // The business_wifitag rows use the carrier arrays, also read from index 3 down, so
		    // the first of those views shows the fastest carrier.
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getCarrierNames(RankingFragment.this)[3]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierDownloadSpeeds(RankingFragment.this)[3]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_upavg_mbps);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierUploadSpeeds(RankingFragment.this)[3]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getCarrierNames(RankingFragment.this)[2]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_1_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierDownloadSpeeds(RankingFragment.this)[2]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_upavg_mbps_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierUploadSpeeds(RankingFragment.this)[2]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_3);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getCarrierNames(RankingFragment.this)[1]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_1_1_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierDownloadSpeeds(RankingFragment.this)[1]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_upavg_mbps_1_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierUploadSpeeds(RankingFragment.this)[1]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_4);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getCarrierNames(RankingFragment.this)[0]);
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_downavg_mbps_1_1_1_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierDownloadSpeeds(RankingFragment.this)[0]));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.business_wifitag_avg_upavg_mbps_1_1_1);
		    if(textView!=null)
		    	textView.setText(String.format("%.2f",RankingFragment.getCarrierUploadSpeeds(RankingFragment.this)[0]));
		    
		    // SSIDs of the three fastest spots, as chosen by parseWifiSpots.
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.tw_wifi_spot_top_ssid);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getSpotSsid1(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.tw_wifi_spot_2nd_ssid);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getSpotSsid2(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.tw_wifi_spot_3rd_ssid);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getSpotSsid3(RankingFragment.this));
		    
		    // The top spot's download goes to the rank2_monthmodel2 view, the second and third to
		    // rank_2 and rank_3; the three counts follow in rank_1, rank_2nd and rank_3rd.
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank2_monthmodel2_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTopSpotDownload(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank_2_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getSecondSpotDownload(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank_3_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getThirdSpotDownload(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank_1_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getTopSpotCount(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank_2nd_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getSecondSpotCount(RankingFragment.this));
		    
		    textView=(TextView)RankingFragment.getActivity(RankingFragment.this).findViewById(R.id.rank_3rd_tv_1_2);
		    if(textView!=null)
		    	textView.setText(RankingFragment.getThirdSpotCount(RankingFragment.this));
		}
	}

	static String getRank1DownloadAvg(RankingFragment fragment)
	{
		return fragment.rank1DownloadAvg;
	}
	static String getRank2DownloadAvg(RankingFragment fragment)
	{
		return fragment.rank2DownloadAvg;
	}
	static String getRank3DownloadAvg(RankingFragment fragment)
	{
		return fragment.rank3DownloadAvg;
	}

	static String getRank1Name(RankingFragment fragment)
	{
		return fragment.rank1Name;
	}
	
	static String getRank2Name(RankingFragment fragment)
	{
		return fragment.rank2Name;
	}
	static String getRank3Name(RankingFragment fragment)
	{
		return fragment.rank3Name;
	}
	static String getModelCarrier2(RankingFragment fragment)
	{
		return fragment.modelCarrier2;
	}
	static String getTopSpotCount(RankingFragment fragment)
	{
		return fragment.topSpotCount;
	}
	static String getSecondSpotCount(RankingFragment fragment)
	{
		return fragment.secondSpotCount;
	}
	static String getThirdSpotCount(RankingFragment fragment)
	{
		return fragment.thirdSpotCount;
	}
	
	static String getTopSpotDownload(RankingFragment fragment)
	{
		return fragment.topSpotDownload;
	}
	
	static String getSecondSpotDownload(RankingFragment fragment)
	{
		return fragment.secondSpotDownload;
	}
	
	static String getThirdSpotDownload(RankingFragment fragment)
	{
		return fragment.thirdSpotDownload;
	}
	
	static String getSpotSsid1(RankingFragment fragment)
	{
		return fragment.topSpotSsid;
	}
	
	static String getSpotSsid2(RankingFragment fragment)
	{
		return fragment.secondSpotSsid;
	}
	
	static String getSpotSsid3(RankingFragment fragment)
	{
		return fragment.thirdSpotSsid;
	}
	/**
	 * Static so that the static nested WifiSpot can reach the divisor without a fragment instance.
	 */
	static int getMegaDivisor() {
		return MEGA_DIVISOR;
	}
	}
