#!/usr/bin/env bash
# Android-without-Gradle helper for this Maven project.
#   tools/android.sh bootstrap                     run once before mvn (.ci/run and README do)
#   tools/android.sh resources FRAMEWORK CLASSPATH [OUTDIR]  run by the build (exec-maven-plugin, generate-sources)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
MVN=(mvn -q -B)

bootstrap() {
  # 1. aapt and the Android framework resources it links against (Debian packages), unzip.
  if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
     || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    local sudo=""; [ "$(id -u)" -eq 0 ] || sudo=sudo
    $sudo apt-get update -qq
    $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  fi

  work="$(mktemp -d)"
  trap 'rm -rf "$work"' EXIT

  # 2. A Maven build extension that is nothing but an ArtifactHandler: dependency type "aar"
  #    resolves to the artifact's .jar file and goes on the class path (pom.xml <extensions>).
  mkdir -p "$work/ext/META-INF/plexus"
  cat > "$work/ext/META-INF/plexus/components.xml" <<'EOF'
<component-set>
  <components>
    <component>
      <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
      <role-hint>aar</role-hint>
      <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
      <configuration>
        <type>aar</type>
        <extension>jar</extension>
        <language>java</language>
        <addedToClasspath>true</addedToClasspath>
      </configuration>
    </component>
  </components>
</component-set>
EOF
  (cd "$work/ext" && jar cf ../aar-as-jar.jar META-INF)
  (cd "$work" && "${MVN[@]}" install:install-file -Dfile=aar-as-jar.jar \
      -DgroupId=local.build -DartifactId=aar-as-jar -Dversion=1 -Dpackaging=jar)

  # 3. The project's whole dependency graph (all scopes). dependency:tree only downloads POMs.
  (cd "$ROOT" && "${MVN[@]}" dependency:tree -DoutputFile="$work/tree.txt")
  local repo
  (cd "$work" && "${MVN[@]}" help:evaluate -Dexpression=settings.localRepository -Doutput="$work/repo.txt")
  repo="$(cat "$work/repo.txt")"

  # 4. Every node whose POM says <packaging>aar</packaging> and that has no .jar yet:
  #    download its .aar (one Maven run), then install the .aar's classes.jar as the .jar.
  local deps="" todo=()
  while read -r g a v; do
    local dir="$repo/${g//.//}/$a/$v"
    grep -q '<packaging>aar</packaging>' "$dir/$a-$v.pom" 2>/dev/null || continue
    [ -f "$dir/$a-$v.jar" ] && continue
    todo+=("$g $a $v")
    deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
    deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < <(sed 's/^[-+|\\ ]*//' "$work/tree.txt" | tail -n +2 \
           | awk -F: '{ if (NF==5) print $1, $2, $4; else if (NF==6) print $1, $2, $5 }' | sort -u)
  echo "bootstrap: ${#todo[@]} AAR(s) to turn into jars"
  [ ${#todo[@]} -eq 0 ] && return 0

  mkdir -p "$work/fetch" "$work/jars"
  cat > "$work/fetch/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>
<version>1</version><packaging>pom</packaging><dependencies>$deps</dependencies></project>
EOF
  "${MVN[@]}" -f "$work/fetch/pom.xml" dependency:resolve

  local execs="" i=0
  for t in "${todo[@]}"; do
    read -r g a v <<<"$t"
    local aar="$repo/${g//.//}/$a/$v/$a-$v.aar" x="$work/x$i" jar="$work/jars/$i.jar"
    mkdir -p "$x/classes"
    unzip -q -o "$aar" classes.jar 'libs/*.jar' -d "$x" 2>/dev/null || true
    # an .aar without classes.jar (a KMP root module) keeps the .jar that Central serves
    [ -s "$x/classes.jar" ] || continue
    if compgen -G "$x/libs/*.jar" >/dev/null; then   # e.g. emoji2's libs/repackaged.jar: merge it in
      (cd "$x/classes" && unzip -q -o ../classes.jar \
        && for l in ../libs/*.jar; do unzip -q -o "$l" -x META-INF/MANIFEST.MF; done && jar cf "$jar" .)
    else
      cp "$x/classes.jar" "$jar"
    fi
    execs+="<execution><id>e$i</id><phase>validate</phase><goals><goal>install-file</goal></goals><configuration>"
    execs+="<file>$jar</file><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>"
    execs+="<packaging>jar</packaging><generatePom>false</generatePom></configuration></execution>"
    i=$((i + 1))
  done
  mkdir -p "$work/install"
  cat > "$work/install/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>install</artifactId>
<version>1</version><packaging>pom</packaging><build><plugins><plugin>
<groupId>org.apache.maven.plugins</groupId><artifactId>maven-install-plugin</artifactId><version>3.1.3</version>
<executions>$execs</executions></plugin></plugins></build></project>
EOF
  "${MVN[@]}" -f "$work/install/pom.xml" validate
}

resources() {
  local framework="$1" entries
  IFS=: read -ra entries <<<"$2"
  local out="${3:-$ROOT/target}"
  local gen="$out/generated-sources/aapt"
  rm -rf "$gen" "$out/aar"
  mkdir -p "$gen" "$out/aar" "$out/test-classes/com/android/tools"
  # android: attributes the framework apk defines; newer ones (android:lStar, API 31) are dropped below
  aapt dump resources "$framework" 2>/dev/null | sed -n 's/.* android:attr\/\([A-Za-z_]*\):.*/\1/p' \
    | LC_ALL=C sort -u > "$out/framework-attrs.txt"
  local res=(-S "$ROOT/src/main/res") pkgs=() entry
  for entry in "${entries[@]}"; do
    local aar="${entry%.jar}.aar"
    [ "$entry" != "$aar" ] && [ -f "$aar" ] || continue
    local d="$out/aar/$(basename "${entry%.jar}")"
    mkdir -p "$d"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then
      # aapt (v1) does not know aapt2's <id name="x"/> shorthand
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
      local a
      for a in $(grep -rhoE '<attr name="android:[A-Za-z_]+"' "$d/res" | sed 's/.*android://;s/"//' \
                 | LC_ALL=C sort -u | LC_ALL=C comm -23 - "$out/framework-attrs.txt"); do
        echo "aapt: dropping <attr name=\"android:$a\"/> from $(basename "$d"): not in $framework"
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E "/<attr name=\"android:$a\"[^>]*\/>/d" {} +
      done
      res+=(-S "$d/res")
    fi
    # every library with resources gets its own R class (same ids as the app's R)
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  local extra
  extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$gen" -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}
  # Robolectric reads this from the test class path (binary resources mode)
  cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.velteno.jallalor
EOF
}

case "${1:-}" in
  bootstrap) bootstrap ;;
  resources) shift; resources "$@" ;;
  *) echo "usage: $0 bootstrap | resources FRAMEWORK_APK CLASSPATH" >&2; exit 2 ;;
esac
