#!/usr/bin/env bash
# Builds target/app.apk with aapt so that each resource gets the id that the committed R.java holds:
# a first pass tells which names res/ defines, a values file of <public> entries is written from
# R.java's ids for those names, and the second pass builds the apk with it.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
ARGS=(-A src/main/assets -M src/main/AndroidManifest.xml -I "$FW")
rm -rf target/aapt-scan target/res-public && mkdir -p target/aapt-scan target/res-public/values
aapt package -f -m -J target/aapt-scan -S src/main/res "${ARGS[@]}"
names() { awk '/static final class/ {t=$5} t!="styleable" && /static final int [A-Za-z_0-9]+=/ {
  sub(/;.*/, ""); split($5, a, "="); print t, a[1], a[2]}' "$1"; }
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR {ok[$1" "$2]=1; next} ok[$1" "$2] {
    if ($1 == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", $2
    printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}' \
    <(names target/aapt-scan/com/galnevo/galnevo/R.java) <(names src/main/java/com/galnevo/galnevo/R.java)
  echo '</resources>'; } > target/res-public/values/public.xml
aapt package -f --auto-add-overlay -S target/res-public -S src/main/res "${ARGS[@]}" -F target/app.apk
