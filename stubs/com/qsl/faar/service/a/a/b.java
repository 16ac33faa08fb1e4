/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qsl.faar.service.a.a;

public class b {
}
