// Playable analytics bridge (bundled copy, used until the remote one is cached): the playable
// reports its game events with window.adnPlayable.track(name, value); they reach the SDK through
// the ADNPlayableAnalytics interface.
(function () {
  window.adnPlayable = {
    track: function (name, value) {
      if (window.ADNPlayableAnalytics) {
        window.ADNPlayableAnalytics.postEvent(String(name), value == null ? null : String(value));
      }
    }
  };
})();
