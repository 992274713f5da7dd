#!/usr/bin/env bash
# Starts the app in Robolectric from the launcher as Android does (Application, provider, launcher
# activity and each screen it opens), prints the class of the screen it reaches and saves it as
# target/start-screen.png. Run build/test.sh once first (it installs what the build needs).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp test -Dtest='StartTest#firstStartAsksForPermissions' | grep -E "Screen reached|Tests run:|BUILD|ERROR"
