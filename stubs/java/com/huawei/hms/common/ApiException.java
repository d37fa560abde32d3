// Stand-in for the Huawei HMS push kit (not served by any registry): only the members this app calls.
package com.huawei.hms.common;

/** What a failed HMS call throws; the push stand-in has no call that fails. */
public class ApiException extends Exception {
}
