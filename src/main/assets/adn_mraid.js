// mraid.js of the ad SDK's HTML scenes: the MRAID API of the page. The SDK pushes its state
// through window.mraidbridge; the page's commands leave as mraid:// URLs.
(function () {
  var state = "loading", viewable = false, placementType = "interstitial", supports = {};
  var position = { x: 0, y: 0, width: 0, height: 0 }, listeners = {};
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
  }
  function command(name, params) {
    var query = Object.keys(params || {}).map(function (k) {
      return k + "=" + encodeURIComponent(params[k]);
    }).join("&");
    window.location.href = "mraid://" + name + (query ? "?" + query : "");
  }
  window.mraid = {
    getVersion: function () { return "3.0"; },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    getPlacementType: function () { return placementType; },
    getCurrentPosition: function () { return position; },
    supports: function (feature) { return !!supports[feature]; },
    addEventListener: function (e, l) { (listeners[e] = listeners[e] || []).push(l); },
    removeEventListener: function (e, l) {
      listeners[e] = (listeners[e] || []).filter(function (x) { return x !== l; });
    },
    open: function (url) { command("open", { url: url }); },
    close: function () { command("close"); }
  };
  window.mraidbridge = {
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supports = { sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo };
    },
    setPlacementType: function (type) { placementType = type; },
    setCurrentPosition: function (x, y, width, height) {
      position = { x: x, y: y, width: width, height: height };
      fire("sizeChange", width, height);
    },
    setState: function (s) { state = s; fire("stateChange", s); },
    setIsViewable: function (v) { viewable = v; fire("viewableChange", v); },
    notifyReady: function () { fire("ready"); },
    notifyError: function (message, action) { fire("error", message, action); }
  };
})();
