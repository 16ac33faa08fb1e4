/*
 * Stand-in for the Gimbal SDK's interest Profile, not the real library: the opted-in user's
 * profile, made when the user opts in; the stand-in learns no interests into it.
 */
package com.dorrizo.usercontext.protocol.profile;

public class Profile {
}
