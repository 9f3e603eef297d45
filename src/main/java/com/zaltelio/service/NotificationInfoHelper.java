/*
 * Declares NotificationInfoHelper, a public class with no members of its own.
 */
package com.zaltelio.service;

public class NotificationInfoHelper {
}
