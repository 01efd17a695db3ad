package jalrarix.sdk4.keymanager.cert;

parcelable CertificateInfo;
