package com.miravex.aplus;

// Map and MyNotifications keep one; no screen calls it
public class AlertDialogManager {
}
