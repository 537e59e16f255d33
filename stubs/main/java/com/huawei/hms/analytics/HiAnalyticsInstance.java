// Stand-in for Huawei HMS analytics' HiAnalyticsInstance: a type the code only declares.
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {
}
