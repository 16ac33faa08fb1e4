/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qsl.faar.service.util;

public class l {
}
