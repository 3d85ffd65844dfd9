/*
 * Extends the push SDK's PushService with no added members.
 */
package com.dalronia.carrytreasure.service;

import com.igexin.sdk.PushService;

public class GtPushService extends PushService {
}
