#!/bin/sh
# Assembles the designer's Eclipse 4.20 workbench from Maven Central (the bundles of workbench/pom.xml)
# with the four designer plug-ins, installed as folders, and starts it. Run from the project root after
# `mvn -B -DskipTests package`. WORKBENCH (default target/workbench) holds eclipse/ and FeatureSets/
# side by side, as the plug-ins look for them; extra arguments go to Eclipse (e.g. -data DIR).
set -e
ROOT=$(pwd)
W=$(mkdir -p "${WORKBENCH:-target/workbench}" && cd "${WORKBENCH:-target/workbench}" && pwd)
P=$W/eclipse/plugins
rm -rf "$W/eclipse" && mkdir -p "$P" "$W/jars"
mvn -B -q -f 024_designer/workbench/pom.xml dependency:copy-dependencies -DoutputDirectory="$W/jars"
mv "$W"/jars/org.eclipse.*.jar "$W"/jars/org.apache.felix.scr-*.jar "$W"/jars/org.osgi.*.jar \
   "$W"/jars/xz-*.jar "$W"/jars/jna-*.jar "$W"/jars/jakarta.inject-api-*.jar "$P"
cp stubs/icu/target/stub-icu-*.jar "$P"

# wrap NAME VERSION REQUIRE JAR...: a folder bundle exporting every package of the jars
wrap() {
  d=$P/$1_$2; n=$1; v=$2; r=$3; shift 3; mkdir -p "$d/META-INF"; cp "$@" "$d"
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: $n"; echo "Bundle-Version: $v"
    echo "Bundle-ClassPath: $(for j; do basename "$j"; done | paste -sd, -)"
    [ -n "$r" ] && echo "Require-Bundle: $r"
    echo "Export-Package: $(for j; do unzip -Z1 "$j"; done | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . | sed "s/\$/;version=\"$v\"/" | paste -sd, -)"
  } > "$d/META-INF/MANIFEST.MF"
}
J=$W/jars
wrap javax.annotation 1.3.5 "" "$J"/jakarta.annotation-api-*.jar
wrap org.w3c.css.sac 1.3.0 "" "$J"/xml-apis-ext-*.jar
wrap org.apache.batik.css 1.14.0 org.w3c.css.sac "$J"/batik-*.jar "$J"/xmlgraphics-commons-*.jar
wrap org.apache.commons.jxpath 1.3.0 "" "$J"/commons-jxpath-*.jar
# Ant, which the designer's Ant runs (project builder, publishing) load from the lib folder of org.apache.ant
wrap org.apache.ant 1.10.14 "" "$J"/ant-1.10.14.jar "$J"/ant-launcher-*.jar
mkdir "$P/org.apache.ant_1.10.14/lib" && mv "$P"/org.apache.ant_1.10.14/*.jar "$P/org.apache.ant_1.10.14/lib"
sed -i 's#^Bundle-ClassPath: #&lib/#; s#,ant-launcher#,lib/ant-launcher#' "$P/org.apache.ant_1.10.14/META-INF/MANIFEST.MF"

for m in 022_core 021_designer 023_navigator 024_designer; do
  j=$(ls "$ROOT"/$m/target/designer-*.jar); b=$(unzip -p "$j" META-INF/MANIFEST.MF | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' | tr -d '\r')
  mkdir -p "$P/${b}_1.0.0" && (cd "$P/${b}_1.0.0" && unzip -q "$j")
done

# the Web App feature set beside eclipse/: its template is the runtime's web application
F=$W/FeatureSets/Web-App_1.0.0
if [ ! -d "$F" ]; then
  mkdir -p "$F/Templates/Project" && cp -r 024_designer/workbench/template.properties 024_designer/workbench/Deployment "$F"
  cp -r runtime/target/runtime-1.0-SNAPSHOT "$F/Templates/Project/wpf.war"
fi
# the install-time preferences of the core plug-in: the runtime's root directory, the deployment Ant files
printf "valvatia.rootDirectory=%s\nvalvatia.deployDir=%s\n" "$F/Templates/Project/wpf.war/WEB-INF" "$F/Deployment/antScripts" \
  > "$P/com.valvatia.designer.core_1.0.0/preferences.ini"

mkdir -p "$W/eclipse/configuration"
{ echo "osgi.bundles.defaultStartLevel=4"
  echo "org.osgi.framework.bootdelegation=*"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  printf "osgi.bundles="
  for f in "$P"/*; do
    case $(basename "$f") in
      org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue;;
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s="@2:start";;
      org.eclipse.core.runtime-*) s="@start";;
      *) s="";;
    esac
    printf "reference:file:%s%s," "$f" "$s"
  done | sed 's/,$//'; echo
} > "$W/eclipse/configuration/config.ini"
exec java -Dosgi.framework="file:$(ls "$P"/org.eclipse.osgi-[0-9]*.jar)" -jar "$P"/org.eclipse.equinox.launcher-*.jar -install "$W/eclipse" -configuration "$W/eclipse/configuration" \
  -data "$W/workspace" -consoleLog -nosplash -perspective com.valvatia.designer.model.ModelPerspective "$@"
