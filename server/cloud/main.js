// Cloud Code for the Dratelio Parse backend.
// Loaded by parse-server via the `cloud` option in ../index.js.
// The functions and triggers the app calls are added here.
