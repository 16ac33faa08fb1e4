/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qsl.faar.service.b;

public class d {
}
