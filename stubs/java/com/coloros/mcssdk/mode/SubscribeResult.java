// Stand-in for the Oppo push SDK com.coloros.mcssdk (vendor download only, not on any registry): no Oppo push service here.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
