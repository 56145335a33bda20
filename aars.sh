# Unpacks the AARs given as arguments (run in target/): their classes go into classes/, and
# aapt links their res/ with the app's into res.ap_ and R classes for every package.
set -e
rm -rf aar r; mkdir -p aar r classes
n=0
for a in "$@"; do
    n=$((n + 1))
    unzip -qo "$a" -d aar/$n
    if [ -f aar/$n/classes.jar ]; then unzip -qo aar/$n/classes.jar -d classes; fi
done
res=""; packages=""
for d in aar/*; do
    if [ -d $d/res ]; then res="$res -S $d/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F res.ap_ \
    -S ../src/main/res $res --extra-packages "$(echo "$packages" | cut -c2-)"
javac -nowarn -d classes $(find r -name '*.java')
