/*
 * Holds the app's runtime settings: feature flags, the server list, measurement and timeout
 * numbers, SNS entries, banners, and several lists of NamedItem trees for line, Wi-Fi and carrier
 * choices. XmlConfigParser fills the servers, numeric parameters and snsConfig, and WifiLocator
 * walks mobileLineKinds down to each LineKind's ssids. The nested entry classes serve as reusable
 * scratch objects: each has a shallow clone plus a reset or clearFields that assigns new lists, so
 * a copy taken before the reset keeps the old lists. NamedItemAdapter shows a NamedItem list in a
 * spinner, with placeholder text for blank items.
 */
package com.lanvivel.speedtest;

import model.UpdateInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*程序运行时的变量和组态参数定义*/
public class AppSettings
{
  public boolean wifiScan;
  public boolean autoStart;
  public boolean showIp;
  public boolean useIpv6;
  public boolean resultSaved;
  public boolean hideSsid;
  public boolean sendLog;
  public boolean debugMode;

  //服务器组态参数
  public List<ServerEntry> servers = new ArrayList<ServerEntry>();

  public List<LineType> lineTypes = new ArrayList<LineType>();
  /**
   * Root of the Wi-Fi spot tree: each MobileLineKind holds WifiKinds, each of those LineTypes,
   * each of those LineKinds, and each LineKind its spot items, whose text is compared with the
   * connected SSID.
   */
  public List<MobileLineKind> mobileLineKinds = new ArrayList<MobileLineKind>();
  public List<WifiKind> wifiKinds = new ArrayList<WifiKind>();

  public Map<String, String> nameMap = new HashMap<String, String>();

  public List<NamedItem> wifiList = new ArrayList<NamedItem>();

  public List<String> ssidList = new ArrayList<String>();

  // filled by CarrierListParser and CarrierParser (items with their line kinds in childrenA),
  // LineKindParser, ProviderParser and MobileLineKindParser
  public List<NamedItem> carriers = new ArrayList<NamedItem>();
  public List<NamedItem> lineCandidates = new ArrayList<NamedItem>();
  public List<NamedItem> options = new ArrayList<NamedItem>();
  public List<NamedItem> preferredLineKinds = new ArrayList<NamedItem>();

  // banners by pattern, filled by BannerParser
  public Map<String, Banner> banners = new HashMap<String, Banner>();

  public UpdateInfo updateInfo = new UpdateInfo();

  //SNS配置
  public SnsConfig snsConfig = new SnsConfig();

  /**
   * Filled from data/parameter/delay (count, interval) and data/parameter/timeout (response,
   * notice); each is the element text parsed as a decimal int.
   */
  public int pingCount;
  public int pingInterval;
  public int responseTimeout;
  public int noticeTimeout;

  /**
   * These and the fields down to downRange come from the children of data/parameter/measurement:
   * time_down, time_up, sz_send, sz_recv, invalid, display, through_time, through_range, up_range
   * and down_range.
   */
  public int timeDown;
  public int timeUp;

  public int sendSize;
  public int recvSize;

  public int invalidCount;

  public int displayMode;

  public int throughTime;
  public int throughRange;
  public int upRange;
  public int downRange;

  //选项字典
  public static class NamedItem implements Cloneable
  {
    /**
     * Name and text start as empty strings, not null; findByName calls name.equals and the adapter
     * calls text.length, so both must be non-null when those run.
     */
    public String name = "";
    public String text = "";
    public boolean selected = false;

    public List childrenA = new ArrayList();
    public List childrenB = new ArrayList();

    public NamedItem()
    {
    }

    public NamedItem(String sName, String sText, boolean bSelected)
    {
      this.name = sName;
      this.text = sText;
      this.selected = bSelected;
    }

    /**
     * Sets name and text to null rather than empty; each subclass calls this first and then gives
     * itself new lists.
     */
    public void clearFields()
    {
      this.name = null;
      this.text = null;
    }

    /**
     * Object.clone is shallow, so the copy shares childrenA, childrenB and any subclass lists with
     * the original.
     */
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new InternalError(e.toString());
      }
    }

    /**
     * Returns the first item whose name equals the argument, or null when none does or the
     * argument is null; every item and its name must be non-null.
     */
    public static NamedItem findByName(List<? extends NamedItem> items, String name)
    {
      NamedItem result = null;
      for (NamedItem namedItem : items) {
        if (namedItem.name.equals(name)) {
          result = namedItem;
          break;
        }
      }
      return result;
    }
  }

  //服务器组态
  static class ServerEntry implements Cloneable
  {
    public List<ServerEntry.InterfaceEntry> interfaces = new ArrayList<ServerEntry.InterfaceEntry>();

    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new InternalError(e.toString());
      }
    }

    /**
     * Assigning a new list instead of clearing matters because clone shares the interfaces list:
     * after a clone the copy keeps the old list with its interfaces, while this entry starts
     * empty.
     */
    public void clearInterfaces()
    {
      this.interfaces = new ArrayList<ServerEntry.InterfaceEntry>();
    }

    static class InterfaceEntry implements Cloneable
    {
      public String id;
      public String hostName;
      public int ipVersion;
      public String ipAddress;
      public int port;
      public int maxMeasurement;

      public void reset()
      {
        this.id = null;
        this.hostName = null;
        this.ipVersion = 0;
        this.ipAddress = null;
        this.port = 0;
        this.maxMeasurement = 0;
      }

      public Object clone()
      {
        try
        {
          return super.clone();
        }
        catch (CloneNotSupportedException e) {
          throw new InternalError(e.toString());
        }
      }
    }
  }

  static class LineType extends NamedItem
  {
    public List<LineKind> lineKinds = new ArrayList<LineKind>();
    public List<NamedItem> carriers = new ArrayList<NamedItem>();

    public void clearFields()
    {
      super.clearFields();
      this.lineKinds = new ArrayList();
      this.carriers = new ArrayList();
    }
  }

  static class LineKind extends NamedItem
  {
    public List<NamedItem> ssids = new ArrayList<NamedItem>();

    public void clearFields()
    {
      super.clearFields();
      this.ssids = new ArrayList();
    }
  }

  static class WifiKind extends NamedItem
  {
    public List<LineType> lineTypes = new ArrayList<LineType>();

    public void clearFields()
    {
      super.clearFields();
      this.lineTypes = new ArrayList();
    }
  }

  static class MobileLineKind extends NamedItem
  {
    public List<WifiKind> wifiKinds = new ArrayList<WifiKind>();

    public void clearFields()
    {
      super.clearFields();
      this.wifiKinds = new ArrayList();
    }
  }

  static class Banner extends NamedItem
  {
    public String title;
    public String subtitle;
    public String jumpUrl;
    public String imageUrl;
    public Bitmap icon;

    public void clearFields()
    {
      super.clearFields();
      this.title = null;
      this.subtitle = null;
      this.jumpUrl = null;
      this.imageUrl = null;
      this.icon = null;
    }
  }

  //SNS配置
  static class SnsConfig implements Cloneable
  {
    public List<SnsDetail> snsDetails;

    public SnsConfig()
    {
      this.snsDetails = new ArrayList<SnsDetail>();
    }

    /**
     * An exact ssid match is returned as the stored object and ends the search; an entry whose
     * ssid is the empty string is kept as a copy and returned only if no exact match exists. With
     * entries "" and "Cafe", "Cafe" returns the stored Cafe entry and "Home" a copy of the ""
     * entry. A null ssid gives null, and an entry with a null ssid never matches.
     */
    public SnsDetail findDetail(String ssid)
    {
      SnsDetail result = null;
      if ((this.snsDetails != null) && (ssid != null)) {
        for (SnsDetail detail : this.snsDetails) {
          if (ssid.equals(detail.ssid)) {
            result = detail;
            break;
          }
          if ("".equals(detail.ssid)) result = (SnsDetail) detail.clone();
        }
      }
      return result;
    }

    /**
     * Replaces the list instead of clearing it, since clone below shares snsDetails with the copy
     * and the copy must keep its entries.
     */
    public void clearDetails()
    {
      this.snsDetails = new ArrayList<SnsDetail>();
    }

    public Object clone()
    {
      Object result = null;
      try {
        result = super.clone();
      } catch (CloneNotSupportedException e) {
        throw new InternalError(e.toString());
      }
      return result;
    }

    static class SnsDetail implements Cloneable {
      public String ssid;
      public String snsName;
      public String hashtag;

      public void reset() {
        this.ssid = null;
        this.snsName = null;
        this.hashtag = null;
      }

      public Object clone() {
        Object result = null;
        try {
          result = super.clone();
        } catch (CloneNotSupportedException e) {
          throw new InternalError(e.toString());
        }
        return result;
      }
    }
  }

  /**
   * Keeps its own items list and overrides getCount, getItem and getItemId, so the ArrayAdapter's
   * internal list, left empty by the constructors, holds no data.
   */
  public static class NamedItemAdapter extends ArrayAdapter
  {
    private List items;
    /**
     * String resource shown, in the current_text colour, for items whose text is empty.
     */
    private int emptyText = R.string.current_line;
    private LayoutInflater inflater = null;
    private int screenWidth = 0;
    private boolean showPlaceholder = false;
    private int resourceId;
    private int textViewId;
    private int dropDownResourceId;

    private Context context;

    /**
     * The given resource serves as the layout for both the view and the drop-down, and the text
     * view id passed to init is 0, so in getView the inflated layout itself must be the TextView.
     */
    public NamedItemAdapter(Context context, int textViewResourceId, List objects)
    {
      super(context, textViewResourceId);
      init(context, textViewResourceId, 0, objects);
    }

    public NamedItemAdapter(Context context, List objects)
    {
      super(context, R.layout.speedtest_spinner);
      init(context, R.layout.speedtest_spinner, 0, objects);
    }

    private void init(Context context, int resource, int textViewResourceId, List objects) {
      this.screenWidth = PermissionUtil.screenWidth(context);
      this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      this.dropDownResourceId = resource;
      this.resourceId = resource;
      this.textViewId = textViewResourceId;
      this.context = context;
      setItems(objects);
    }

    public List getItems() {
      return this.items;
    }

    /**
     * An index out of range returns a new blank item instead of null or throwing, unlike getItem.
     */
    public NamedItem getItemAt(int i) {
      if ((i < 0) || (this.items == null) || (i >= this.items.size())) {
        return new NamedItem();
      }
      return (NamedItem)this.items.get(i);
    }

    /**
     * Never zero once constructed, because setItems turns a null or empty list into one blank
     * item.
     */
    public int getCount()
    {
      return this.items.size();
    }

    /**
     * Linear search for the first item with the given name; -1 when the name is null or absent.
     */
    public int indexOfName(String itemName)
    {
      int result = -1;
      if (itemName != null) {
        for (int i = 0; i < getCount(); i++) {
          if (itemName.equals(((NamedItem)this.items.get(i)).name)) {
            result = i;
            break;
          }
        }
      }
      return result;
    }

    public void setEmptyText(int emptyTextRes) {
      this.emptyText = emptyTextRes;
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not show
     * here. Null or empty input becomes a single item with empty name and text, which the views
     * render as emptyText; for example, setItems(null) makes getCount() 1 and indexOfName("") 0.
     */
    public void setItems(List objects) {
      if ((objects == null) || (objects.size() == 0)) {
        this.items = new ArrayList();
        NamedItem namedItem = new NamedItem();
        namedItem.name = "";
        namedItem.text = "";
        this.items.add(namedItem);
      } else {
        this.items = new ArrayList();
        items.clear();
        items.addAll(objects);
      }
    }

    public void setShowPlaceholder(boolean show) {
      this.showPlaceholder = show;
    }

    public void setDropDownViewResource(int resource)
    {
      this.dropDownResourceId = resource;
    }

    /**
     * super.getView inflates or reuses the row, and its text is then replaced: empty text shows
     * emptyText in the current_text colour, other text in the text colour. An exception while
     * finding or styling the TextView is logged and the row returned as built.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      NamedItem namedItem = (NamedItem)getItem(position);
      View view = super.getView(position, convertView, parent);

      TextView v;
      try {
        if (this.textViewId == 0) v = (TextView)view;
        else {
          v = (TextView)view.findViewById(this.textViewId);
        }
        v.setSingleLine(false);
        v.setMinLines(1);
        v.setPadding(PermissionUtil.dpToPx(10), PermissionUtil.dpToPx(5), PermissionUtil.dpToPx(10), PermissionUtil.dpToPx(5));
        int resId = R.color.text;
        if (namedItem.text.length() == 0) {
          v.setText(this.emptyText);
          resId = R.color.current_text;
        } else {
          v.setText(namedItem.text);
        }
        v.setTextColor(this.context.getResources().getColor(resId));
      } catch (Exception e) {
        Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
      }

      return view;
    }

    /**
     * A new view is inflated on every call, so convertView is not reused. With showPlaceholder
     * set, a blank item shows as empty text in the text colour; without it, as emptyText in
     * current_text colour. Long text wraps to two lines and is ellipsized in the middle.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      NamedItem namedItem = (NamedItem)getItem(position);

      View view = this.inflater.inflate(this.dropDownResourceId, parent, false);
      // A layout that is itself the text view (the screens' drop-down items) is used as it is.
      TextView v = (view instanceof TextView) ? (TextView)view : (TextView)view.findViewById(R.id.title_text);
      try {
        v.setSingleLine(false);
        v.setMinLines(1);
        v.setMaxLines(2);
        v.setTextSize(18.0F);
        v.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        v.setPadding(PermissionUtil.dpToPx(20), PermissionUtil.dpToPx(10), PermissionUtil.dpToPx(20), PermissionUtil.dpToPx(10));
      } catch (Exception e) {
        Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
      }
      int resId = R.color.text;
      if ((this.showPlaceholder) || (namedItem.text.length() != 0)) {
        v.setText(namedItem.text);
      } else {
        v.setText(this.emptyText);
        resId = R.color.current_text;
      }
      v.setTextColor(this.context.getResources().getColor(resId));

      return view;
    }

    /**
     * No bounds check: an index outside the list throws, unlike getItemAt.
     */
    public Object getItem(int i)
    {
      return this.items.get(i);
    }

    public long getItemId(int index)
    {
      return index;
    }
  }

  public String resultVersion = "";
  public String historyVersion = "";
  /**
   * When resultEnabled is false, WifiLocator.updateWifiSpot returns false without touching the
   * profile.
   */
  public boolean resultEnabled;
  public boolean historyEnabled;
  public boolean versionEnabled;

  public boolean providerListCached;
  public boolean providerFormCached;
  public boolean carrierListCached;

  public boolean bannersEnabled;
  public boolean serversEnabled;
}
