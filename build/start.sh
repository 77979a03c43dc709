#!/usr/bin/env bash
# Starts the app the way Android would: TypeActivity, the launcher, under Robolectric. Prints the
# texts the screen shows and saves it as target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/test.sh -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
