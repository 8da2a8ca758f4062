// Stand-in for the ad-manage library's AdConfigInfo bean, which Gson fills from a cached ad config.
// Its callers read no field of it.
package com.ly.ad.manage.bean;

import java.io.Serializable;

public class AdConfigInfo implements Serializable {
}
