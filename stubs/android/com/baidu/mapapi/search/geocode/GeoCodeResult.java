// Stand-in for the Baidu Map SDK's GeoCodeResult (address to point); no forward search is made here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
