// Stand-in for the HTTP cache proxy library's listener (stubs/): told how much of a URL is cached.
package com.ornoma.httpcache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, double percentsAvailable);
}
