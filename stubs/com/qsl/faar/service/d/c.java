/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qsl.faar.service.d;

public class c {
}
