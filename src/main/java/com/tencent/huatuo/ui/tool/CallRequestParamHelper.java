package com.tencent.huatuo.ui.tool;

import android.content.Intent;
import android.net.Uri;

import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class CallRequestParamHelper {

    /**
     * The pattern accepts an optional scheme, dot-separated labels of up to 63 letters, digits or
     * hyphens, a 2-6 character last label, an optional port, and then anything. For example,
     * "b.org:8080/x" matches, but "localhost" does not.
     */
    private final static String REG = "^(https?\\://){0,}([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{2,6}(\\:[0-9]+){0,1}.{0,}$";
    private final static Pattern sDomainPattern = Pattern.compile(REG);
    
    private CallRequestParamHelper() {
    	
    }
    
	/**
	 * Returns null when there is no data Uri or no taskids parameter. Otherwise it returns the
	 * parsed ids, skipping entries that tryParseInteger rejects with MIN_VALUE, so "3,x,3" gives
	 * {3}.
	 */
	public static HashSet<Integer> getTaskIdSet(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			String taskIds = uri.getQueryParameter("taskids");
			if (taskIds != null) {
				HashSet<Integer> taskIdSet = new HashSet<Integer>();
				String[] taskIdArray = taskIds.split(",");
				if (taskIdArray != null) {
					for (String taskId : taskIdArray) {
						int tmpId = StringExt.tryParseInteger(taskId);
						if (tmpId != Integer.MIN_VALUE) {
							taskIdSet.add(tmpId);
						}
					}
				}
				return taskIdSet;
			}
		}
		return null;
	}
	
	public static String getUrlsForInput(Intent intent) {
		Uri uri = intent.getData();
		return uri != null ? uri.getQueryParameter("urls") : null;
	}

	private static void splitUrls(List<String> urlList,
			String url, String domain) {
		if (StringExt.isNullOrEmpty(url)) {
			
		}
		if (StringExt.isNullOrEmpty(domain)) {
			
		}
		
		String[] subUrls = url.split(domain);
		for (String u : subUrls) {
			if (!StringExt.isNullOrEmpty(u)
					 && isMatchDomain(u)
					 && !url.equals(u)) {
				urlList.add(u);
			}
		}
	}
	
	/**
	 * Returns null for null or empty input, and otherwise an array that may be empty. Carriage
	 * returns are removed before splitting on newlines.
	 */
	public static String[] splitUrls(String originUrls) {
		if (StringExt.isNullOrEmpty(originUrls)) {
			return null;
		}

		String[] lines = originUrls.replace("\r", "").split("\n");
		List<String> strUrlList = new ArrayList<String>();
		for (String u: lines) {
			int oldSize = strUrlList.size();
			splitUrls(strUrlList, u, "http://");	
			splitUrls(strUrlList, u, "https://");

				// no protocol header
			if (oldSize == strUrlList.size() && isMatchDomain(u)) {
				strUrlList.add(u);
			}
		}
		String[] strUrls = new String[strUrlList.size()];
		strUrlList.toArray(strUrls);
		
		return strUrls;
	}
	
	public static boolean isMatchDomain(String domain) {
		if (StringExt.isNullOrEmpty(domain)) {
			return false;
		}
		return sDomainPattern.matcher(domain).matches();
	}
}
