#!/usr/bin/env bash
# Starts the event server from stubs/, then the app under Robolectric (its host) through the
# launcher, which saves the screen as target/ecran-accueil.png and target/ecran-menu.png.
set -e
cd "$(dirname "$0")"
java stubs/evenement/ServeurEvenement.java stubs/data 8089 &
serveur=$!
trap 'kill $serveur' EXIT
sleep 2
mvn -B -q test -Dtest=Lanceur -Dsurefire.failIfNoSpecifiedTests=false
