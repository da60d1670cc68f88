// Stand-in for the ad SDK, which no package registry serves: a request with no targeting.
package com.millennialmedia.android;

public class MMRequest
{
}
