package androidx.annotation;

/** Stand-in for the Android SDK's API-stub annotation of the same name, which no served jar holds. */
public @interface RecentlyNullable {
}
