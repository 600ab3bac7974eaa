# Run by Maven before compiling: unpacks the support library AARs (classes onto the class path,
# androidx.test's onto the test class path), makes R and the resource APK with aapt, tells Robolectric
# where that APK is, and makes the key store of the stub web server (stubs/server), which is also the trust store.
set -e
cd target
for aar in aar/*.aar; do
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
  case $aar in *androidx.test*) out=test-classes ;; *) out=classes ;; esac
  unzip -qo "${aar%.aar}/classes.jar" -d $out
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res --auto-add-overlay \
  -S aar/com.android.support.appcompat-v7-28.0.0/res -S aar/com.android.support.coordinatorlayout-28.0.0/res \
  -S aar/com.android.support.support-compat-28.0.0/res \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
  -I /usr/share/android-framework-res/framework-res.apk -m -J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
[ -f stub.p12 ] || keytool -genkeypair -keystore stub.p12 -storepass changeit -alias stub -keyalg RSA \
  -dname CN=stub -validity 3650 -ext SAN=dns:config.example,dns:www.sample-updates.com
