/*
 * Clears old log files from a directory after reporting one of them. a() starts a new thread whose
 * c_2 task calls b(). b() sorts the file names and picks the newest one not named for today. It
 * wraps the result of a.b_2.a for that file in a JSON error object, hands it to the a_2 instance,
 * and then deletes the files that sort before the ones it keeps. Because b() is synchronized,
 * overlapping runs on one instance execute one at a time.
 */
package com.alipay.security.mobile.module.c;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2
{
  private File a = null;
  private com.alipay.security.mobile.module.http.v2.a_2 b = null;

  public b_2(String paramString, com.alipay.security.mobile.module.http.v2.a_2 parama_2)
  {
    this.a = new File(paramString);
    this.b = parama_2;
  }

  /**
   * 构造 {"type":"id","error":...} 格式的JSON字符串, 出错时返回空串
   * 
   * @param paramString
   * @return String
   */
  private static String a(String paramString)
  {
    String str = "";
    try
    {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("type", "id");
      localJSONObject.put("error", paramString);
      str = localJSONObject.toString();
      return str;
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  /**
   * 上报最近一份非当天的日志, 并删除更早的日志文件; 上报失败时保留该份日志
   * 
   * @throws JSONException
   */
  final synchronized void b()
      throws JSONException
  {
    // Returns quietly when the directory is missing, is not a directory or is empty, so the code
    // below can rely on at least one entry.
    if ((this.a == null) || (!this.a.exists())
        || (!this.a.isDirectory()) || (this.a.list().length == 0))
      return;
    List localArrayList = new ArrayList();
    String[] logList = this.a.list();
    int size = logList.length;
    for (int i = 0; i < size; i++)
      localArrayList.add(logList[i]);
    // Sorting names as plain strings puts yyyyMMdd.log files in date order, so the last entry is
    // the newest. j starts as the number of leading entries to delete.
    Collections.sort(localArrayList);
    String str = (String) localArrayList.get(localArrayList.size() - 1);
    int j = localArrayList.size();
    Calendar localCalendar = Calendar.getInstance();
    Date localDate = localCalendar.getTime();
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    String format = localSimpleDateFormat.format(localDate);
    // Today's log is never sent or deleted: the second-newest file is chosen instead and j-- drops
    // today's file from the deletion range. If today's file is the only one, nothing happens. E.g.
    // with files A, B and today's file, B is chosen and j goes from 3 to 2.
    if (str.equals(format + ".log")) {
      if (localArrayList.size() < 2)
        return;
      str = (String) localArrayList.get(localArrayList.size() - 2);
      j--;
    }
    String errorJson = a(com.alipay.security.mobile.module.a.b_2.a(
        this.a.getAbsolutePath(), str));
    // A false result keeps the chosen file: it is the last of the first j entries, so j-- leaves
    // it out. In the example, success deletes A and B, while failure deletes only A.
    if (!this.b.a(errorJson))
      j--;

    // The result of delete() is ignored, so a file that cannot be removed stays in place for the
    // next run.
    for (int k = 0; k < j; k++) {
      String fileName = (String) localArrayList.get(k);
      File logFile = new File(this.a, fileName);
      logFile.delete();
    }
  }

  /**
   * Returns at once and starts a new thread on each call; exceptions from b() are handled inside
   * c_2.
   */
  public final void a() {
    new Thread(new c_2(this)).start();
  }
}
