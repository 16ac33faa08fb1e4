/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qsl.faar.service.a;

public class g {
}
