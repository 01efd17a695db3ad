package android.os;

// Declares the framework's Bundle for aidl; the class itself comes from Android.
parcelable Bundle;
