// Open Measurement service script (bundled copy, used until the remote one is cached). The OM SDK
// of this build is a stand-in (stubs/java/com/iab/omid), so the script only marks the page.
(function () {
  window.omidServiceLoaded = true;
})();
